/*
 * Shows a credits screen. onCreate builds an HTML string of paragraphs and links, renders it into
 * a TextView with tappable links and locks portrait orientation. onStart reports the activity to
 * analytics and loads a banner ad. updateForced opens the home activity with an extra asking for a
 * forced update.
 */
package com.garnonia.tivu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;

public class CreditsActivity extends Activity implements AdapterView.OnItemClickListener {
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// The ad view is looked up in onStart rather than onCreate, so a new ad request is made
		// each time the activity becomes visible.
		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.credits);

		// Paragraphs end in <br/><br/> pairs, which Html.fromHtml turns into line breaks, leaving
		// a blank line between paragraphs.
		String ctext = "La societ\ufffd Tiv\ufffd S.r.l. nasce nel 2008 con il duplice obiettivo di sviluppare e promuovere in Italia la diffusione dell'offerta del digitale terrestre, attraverso il brand Tiv\ufffd, e di lanciare la prima piattaforma satellitare gratuita italiana Tiv\ufffdSat, attiva dal 31 Luglio 2009. <br/><br/>";
		ctext = ctext
				+ "Tiv\ufffdSat rappresenta la soluzione ideale per chiunque abbia problemi di ricezione del segnale terrestre in quanto \ufffd in grado di raggiungere tutte le aree del territorio tramite il satellite Eutelsat 13\ufffd Est. <br/><br/>";
		ctext = ctext
				+ "La piattaforma satellitare, oltre a replicare in versione integrale, senza oscuramenti di palinsesto, quasi tutta l\ufffdofferta generalista di sempre e i nuovi canali digitali trasmessi sul digitale terrestre,  consente di accedere a numerosi altri canali del panorama televisivo italiano ed internazionale. Accedere a Tiv\ufffdSat \ufffd semplice e non richiede alcun tipo di abbonamento, bastano una parabola ed un decoder Tiv\ufffdSat (la smart card \ufffd inclusa nella confezione). <br/><br/>";
		
		ctext = ctext
				+ "Per ulteriori informazioni visita <a href=\"http://www.tivu.tv\">www.tivu.tv</a> <br/><br/>";
		
		ctext = ctext
		+ "Progetto e sviluppo: <a href=\"http://www.alfa-software.example/\">Alfa Software</a> - Roma <br/><br/>";
		
		ctext = ctext
				+ "\ufffd tiv\ufffd s.r.l. 2011 <br/><br/>";

		TextView txt = (TextView) findViewById(R.id.creditsText);
		txt.setText(Html.fromHtml(ctext));
		// LinkMovementMethod makes the anchors in the rendered text respond to taps; without it
		// they would only show as styled text.
		txt.setMovementMethod(LinkMovementMethod.getInstance());
		// The link color comes from a color state list, so it can change with the pressed or
		// focused state.
		txt.setLinkTextColor(getResources().getColorStateList(R.color.linkcolors));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
	}

	public void updateForced(View v) {
		Intent homeIntent = new Intent(this, TivuAndroidActivity.class);
		homeIntent.putExtra("actionRequired", "updateForced");
		// The request code -1 is negative, so no result is delivered back to this activity, just
		// as with startActivity.
		startActivityForResult(homeIntent, -1);
	}

}
