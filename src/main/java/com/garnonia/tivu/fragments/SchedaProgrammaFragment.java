package com.garnonia.tivu.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garnonia.tivu.R;

/**
 * The programme sheet as a dialog fragment. Its dialog holds scheda_programma, which the host
 * fills with SchedaProgrammaUtility once the dialog exists.
 */
public class SchedaProgrammaFragment extends DialogFragment {

	/**
	 * The number tells sheets apart; it is kept in the arguments.
	 */
	public static SchedaProgrammaFragment newInstance(int num) {
		SchedaProgrammaFragment scheda = new SchedaProgrammaFragment();
		Bundle args = new Bundle();
		args.putInt("num", num);
		scheda.setArguments(args);
		return scheda;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog scheda = new Dialog(getActivity());
		scheda.setContentView(R.layout.scheda_programma);
		return scheda;
	}
}
