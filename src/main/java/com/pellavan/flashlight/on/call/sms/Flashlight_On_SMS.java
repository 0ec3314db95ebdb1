/*
 * Shows a toggle that saves whether incoming-message flash alerts are on, and fills a horizontal
 * strip of app icons from a remote XML feed. On create, a background DownloadXML task fetches and
 * parses the feed into nodelist. Its completion turns the items into arr_tick, and Setdata turns
 * each entry into a clickable icon. The progress dialog lives from the start of that task until
 * its completion. The toggle writes bool_message in the flashlight_sms preferences, which
 * Receiver_Flashlight_Call_SMS reads on each broadcast, and loadAds requests interstitial ads on
 * toggles, restarts and back presses.
 */
package com.pellavan.flashlight.on.call.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pellavan.adnetwork.ImageLoader;
import com.pellavan.adnetwork.horizontal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Flashlight_On_SMS extends Activity {

	ToggleButton SMS_Togglebtn;
	ImageView imageView;
	ProgressDialog pDialog;
	/**
	 * Static, so it is shared by every instance of this activity; onPostExecute replaces it with a
	 * fresh list rather than appending, so a second download does not duplicate entries.
	 */
	public static ArrayList<horizontal> arr_tick = new ArrayList<horizontal>();
	/**
	 * Written on the background thread by doInBackground and read on the main thread by
	 * onPostExecute.
	 */
	NodeList nodelist;
	public ImageLoader imageLoader;		

	SharedPreferences sp_flashlight;

	InterstitialAd interstitialAds;
	AdRequest adRequest1;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.flashlight_on_sms);

		// The feed is downloaded only when a network is present, so without one the strip stays
		// empty and no progress dialog appears.
		if (Global.isNetworkConnected(Flashlight_On_SMS.this)) {
			// For Horizontal ads
			new DownloadXML().execute(Global.HoriZontal_URL);
		}

		interstitialAds = new InterstitialAd(Flashlight_On_SMS.this);
		interstitialAds.setAdUnitId(Global.interid);

		// This one request object is reused by every loadAds call.
		adRequest1 = new AdRequest.Builder().build();

		// Banner ad
		if (Global.isNetworkConnected(getApplicationContext())) {
			AdView mAdView = new AdView(getApplicationContext());
			mAdView.setAdUnitId(Global.bannerid1);
			mAdView.setAdSize(AdSize.BANNER);

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addView(mAdView, params);
			// Initiate a generic request to load it with an ad
			AdRequest adRequest2 = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest2);
		}

		SMS_Togglebtn = (ToggleButton) findViewById(R.id.SMS_Togglebtn);
		sp_flashlight = this.getSharedPreferences("flashlight_sms",
				Context.MODE_PRIVATE);
		// Restores the saved state before the listener is attached, so setting it here writes no
		// preference, shows no toast and requests no ad.
		SMS_Togglebtn.setChecked(sp_flashlight.getBoolean("bool_message", false));

		SMS_Togglebtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches rewrite the same key, and commit writes synchronously, so
						// the receiver sees the new value on its next broadcast.
						if (isChecked) {
							sp_flashlight = getSharedPreferences(
									"flashlight_sms", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_flashlight
									.edit();
							editor.putBoolean("bool_message", true);
							editor.commit();
							Toast.makeText(getApplicationContext(),
									"Message Flash Alert On", Toast.LENGTH_SHORT)
									.show();
							loadAds();

						} else {
							sp_flashlight = getSharedPreferences(
									"flashlight_sms", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_flashlight
									.edit();
							editor.putBoolean("bool_message", false);
							editor.commit();
							Toast.makeText(getApplicationContext(),
									"Message Flash Alert Off", Toast.LENGTH_SHORT)
									.show();
							loadAds();

						}
					}

				});
	}
	
	public void loadAds(){
		interstitialAds.loadAd(adRequest1);
		// loadAd completes asynchronously, so this check sees an ad from an earlier request; the
		// ad requested in this call is normally shown by a later toggle, restart or back press.
		if (interstitialAds.isLoaded()) {
			interstitialAds.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		loadAds();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		loadAds();
	}

	@Override
	protected void onDestroy() {
		// close the loading dialog with its window; a later dismiss is then a no-op
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Returns the text of the first child of the first sTag element under eElement, or an empty
	 * string when the tag is absent or has no children; for example, <id>7</id> yields 7 and <id/>
	 * yields an empty string.
	 */
	private static String getNode(String sTag, Element eElement) {
		Node nTag = eElement.getElementsByTagName(sTag).item(0);
		if (nTag == null) {
			return "";
		}
		NodeList nlList = nTag.getChildNodes();

		Node nValue = nlList.item(0);

		return nValue == null ? "" : nValue.getNodeValue();
	}

	private class DownloadXML extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the main thread before the download starts; onPostExecute and onDestroy
			// both dismiss it.
			pDialog = new ProgressDialog(Flashlight_On_SMS.this);
			pDialog.setMessage("Loading...");
			pDialog.setIndeterminate(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... Url) {
			try {
				URL url = new URL(Url[0]);

				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				// Refuse DOCTYPE declarations where the parser supports it
				try {
					// A parser without this feature throws ParserConfigurationException, which is
					// ignored so that parsing continues with that parser's defaults.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
				}

				// Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();

				// parse using document builder.
				Document doc;
				// Try-with-resources closes the network stream even if parsing throws.
				try (InputStream stream = url.openStream()) {
					doc = db.parse(new InputSource(stream));
				}
				// normalize merges adjacent text nodes, so the first child that getNode reads
				// holds the whole value.
				doc.getDocumentElement().normalize();
				nodelist = doc.getElementsByTagName("item");

			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void args) {

			arr_tick = new ArrayList<horizontal>();
			// nodelist stays null when the download failed
			if (nodelist != null) {
				for (int temp = 0; temp < nodelist.getLength(); temp++) {
					Node nNode = nodelist.item(temp);
					horizontal tick = new horizontal();

					// The cast holds because getElementsByTagName returns only element nodes.
					Element eElement = (Element) nNode;

					tick.id = getNode("id", eElement);
					tick.Applink = getNode("Applink", eElement);
					tick.iconlink = getNode("iconlink", eElement);

					arr_tick.add(tick);
				}
			}

			Setdata();
			// pDialog is non-null here because onPreExecute always creates it before the
			// background work runs.
			pDialog.dismiss();
		}

	}

	@SuppressLint("NewApi")
	private void Setdata() {

		if (Global.isNetworkConnected(Flashlight_On_SMS.this)) {

			imageLoader = new ImageLoader(getApplicationContext());

			LinearLayout lin = (LinearLayout) findViewById(R.id.adView);

			for (int i = 0; i < arr_tick.size(); i++) {

				imageView = new ImageView(this);

				imageView.setPadding(8, 8, 8, 8);

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);

				// Each icon is a square one eighth of the screen height; for example, a 1920 px
				// tall screen gives 240 by 240 px, with the 8 px padding inside that square.
				int screenHeight = size.y;

				imageView.setLayoutParams(new LinearLayout.LayoutParams(
						screenHeight / 8, screenHeight / 8));

				horizontal c = arr_tick.get(i);

				// An entry whose Applink matches Global.appspackage takes its link and icon from
				// Global instead of from the feed; either way the tag stores the link that the
				// click handler opens.
				if (c.Applink.equalsIgnoreCase(Global.appspackage)) {
					imageView.setTag(Global.appslink);
					imageLoader.DisplayImage(Global.appsicon, imageView);

				} else {
					imageView.setTag(c.Applink);
					imageLoader.DisplayImage(c.iconlink, imageView);

				}

				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						String tappedLink = (String) view.getTag();
						if (tappedLink.equalsIgnoreCase(Global.appspackage)) {
							// Tries the link as given first. If starting the activity throws, for
							// example when no app handles the market scheme, the market prefix is
							// rewritten to the web store address and tried again, and only a
							// second failure shows the toast.
							try {
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(Global.appslink));
								startActivity(goToMarket);
							} catch (Exception e) {
								try {

									String link = Global.appslink
											.replace(
													"market://details?id=",
													"https://play.google.com/store/apps/details?id=");
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, Uri.parse(link));
									startActivity(goToMarket);

								} catch (Exception ex) {

									Toast.makeText(
											getApplicationContext(),
											"Opps.. Something Wrong..!!!",
											Toast.LENGTH_LONG).show();
								}

							}
						} else {
							// Same two-step attempt as above, using the link stored on the tapped
							// icon.
							try {
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(tappedLink));
								startActivity(goToMarket);
							} catch (Exception e) {

								try {
									String link = tappedLink
											.replace(
													"market://details?id=",
													"https://play.google.com/store/apps/details?id=");
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW,
											Uri.parse(link));
									startActivity(goToMarket);

								} catch (Exception ex) {
									Toast.makeText(
											getApplicationContext(),
											"Opps.. Something Wrong..!!!",
											Toast.LENGTH_LONG).show();
								}

							}

						}

					}
				});

				// Icons are appended after any existing children of the adView layout, one per
				// feed item.
				lin.addView(imageView);

			}
		}
	}
}
