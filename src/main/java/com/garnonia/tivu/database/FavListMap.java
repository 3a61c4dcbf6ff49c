/*
 * Holds one process-wide favourites map in a static field that starts null; the setter stores the
 * given reference.
 */
package com.garnonia.tivu.database;

import java.util.HashMap;

public class FavListMap {
	static HashMap<String,String> listaFav;
	static public HashMap<String, String> getListaFav() {
		return listaFav;
	}
	
	static public void setListaFav(HashMap<String, String> listaFav) {
		FavListMap.listaFav = listaFav;
	}

	
}
