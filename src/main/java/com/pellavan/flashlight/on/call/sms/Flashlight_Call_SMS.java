/*
 * Opens a full-screen menu that first checks whether the device reports a camera flash. Without
 * one, it shows an alert whose OK button disables both menu images, and no click handlers are
 * attached. With a flash, the two images open Flashlight_On_SMS and FlashLight_On_Call_Act.
 * Alongside this, the menu runs the same ad flow as the call screen: a banner, interstitial
 * requests through loadAds, and DownloadXML, which fetches an XML list into the static arr_tick
 * before Setdata draws one store-link icon per entry.
 */
package com.pellavan.flashlight.on.call.sms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Flashlight_Call_SMS extends Activity {
	/**
	 * Set once in onCreate from the package manager's camera-flash feature check.
	 */
	boolean Flash_bool;
	ImageView flashlight_call,flashlight_sms, about;
	// /////////Google ads/////////////////////
	InterstitialAd interstitialAds;
	AdRequest adRequest1;
	ImageView imageView;
	public ImageLoader imageLoader;
	/**
	 * Filled off the UI thread by doInBackground and read in onPostExecute; it stays null when the
	 * download or parse threw.
	 */
	NodeList nodelist;
	/**
	 * Created only in onPreExecute, so it is null when no download was started.
	 */
	ProgressDialog pDialog;
	/**
	 * This list is static and separate from the one in FlashLight_On_Call_Act; it is replaced with
	 * a new list each time a download finishes.
	 */
	public static ArrayList<horizontal> arr_tick = new ArrayList<horizontal>();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, because window features can't be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		
		setContentView(R.layout.activity_main);

		

		// Without a network, neither the fetch nor the progress dialog runs, and the icon strip
		// stays empty.
		if (Global.isNetworkConnected(Flashlight_Call_SMS.this)) {
			new DownloadXML().execute(Global.HoriZontal_URL);
		}

		// //////////////////////Interstitial Ads/////////////////////////////

		interstitialAds = new InterstitialAd(this);
		interstitialAds.setAdUnitId(Global.interid);
		// One request object, reused by every loadAds call.
		adRequest1 = new AdRequest.Builder().build();

		// ////////////////// Banner Ads default///////////////////////////
		if (Global.isNetworkConnected(getApplicationContext())) {
			AdView mAdView = new AdView(getApplicationContext());
			mAdView.setAdUnitId(Global.bannerid1);
			mAdView.setAdSize(AdSize.BANNER);

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.mainLayout1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			layout.addView(mAdView, params);

			AdRequest adRequest3 = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest3);

		}

		
		flashlight_call = (ImageView) findViewById(R.id.flashlight_call);
		flashlight_sms = (ImageView) findViewById(R.id.flashlight_sms);

		Flash_bool = getApplicationContext().getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		// On devices without a flash, the menu images stay visible but get no listeners, and they
		// are disabled only once OK is pressed.
		if (Flash_bool == false) {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle("Error");
			alert.setMessage("Sorry, your device doesn't support flash light!");
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					flashlight_call.setEnabled(false);
					flashlight_sms.setEnabled(false);

					loadAds();

				}
			});
			alert.show();

		} else {
			// Enabled explicitly here, the counterpart of the disable in the alert's OK handler.
			flashlight_call.setEnabled(true);
			flashlight_sms.setEnabled(true);

			flashlight_sms.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The menu stays on the back stack, so returning from either screen comes back
					// here and triggers onRestart.
					Intent i1 = new Intent(Flashlight_Call_SMS.this,Flashlight_On_SMS.class);
					startActivity(i1);
					
					loadAds();
				}

			});

			flashlight_call.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent i1 = new Intent(Flashlight_Call_SMS.this,
							FlashLight_On_Call_Act.class);
					startActivity(i1);

					loadAds();

				}
			});

		}
	}

	/**
	 * Each call issues a fresh ad request, and an ad is shown only if isLoaded is already true
	 * when checked right after that request.
	 */
	public void loadAds() {

		interstitialAds.loadAd(adRequest1);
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
	 * Gives the first child node's value under the first sTag descendant of eElement, or an empty
	 * string if there is no such descendant or it has no children.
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

	@SuppressLint("NewApi")
	private void Setdata() {
		// Checked again at build time, so a connection lost during the download leaves the strip
		// empty.
		if (Global.isNetworkConnected(Flashlight_Call_SMS.this)) {

			imageLoader = new ImageLoader(getApplicationContext());

			LinearLayout lin = (LinearLayout) findViewById(R.id.adView);

			for (int i = 0; i < arr_tick.size(); i++) {

				imageView = new ImageView(Flashlight_Call_SMS.this);
				imageView.setPadding(8, 8, 8, 8);

				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Icons are square at one eighth of the display height, for example 160 by 160
				// pixels on a 1280-pixel-tall display.
				int height = size.y;

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						height / 8, height / 8);
				imageView.setLayoutParams(layoutParams);

				horizontal c = arr_tick.get(i);

				String iconlink = c.iconlink;
				String Applink = c.Applink;

				// The case-insensitive match on Global.appspackage swaps in Global.appsicon and
				// Global.appslink for that entry; other entries keep their downloaded icon and
				// link.
				if (Applink.equalsIgnoreCase(Global.appspackage)) {
					imageView.setTag(Global.appslink);
					imageLoader.DisplayImage(Global.appsicon, imageView);
				} else {
					imageView.setTag(Applink);
					imageLoader.DisplayImage(iconlink, imageView);
				}

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the link stored as this view's tag; if launching it throws, the
						// market scheme prefix is replaced by the Play Store web address for a
						// second try, and a toast reports failure of both.
						String tappedLink = (String) v.getTag();
						if (tappedLink.equalsIgnoreCase(Global.appspackage)) {
							try {
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, Uri
												.parse(Global.appslink));
								startActivity(goToMarket);
							} catch (Exception e) {
								try {
									String link = Global.appslink.replace(
											"market://details?id=",
											"https://play.google.com/store/apps/details?id=");
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, Uri.parse(link));
									startActivity(goToMarket);
								} catch (Exception ex) {
									Toast.makeText(getApplicationContext(),
											"Opps.. Something Wrong..!!!",
											Toast.LENGTH_LONG).show();
								}

							}
						} else {

							try {
								Intent goToMarket = new Intent(
										Intent.ACTION_VIEW, Uri.parse(tappedLink));
								startActivity(goToMarket);
							} catch (Exception e) {
								try {
									String link = tappedLink.replace(
											"market://details?id=",
											"https://play.google.com/store/apps/details?id=");
									Intent goToMarket = new Intent(
											Intent.ACTION_VIEW, Uri.parse(link));
									startActivity(goToMarket);
								} catch (Exception ex) {
									Toast.makeText(getApplicationContext(),
											"Opps.. Something Wrong..!!!",
											Toast.LENGTH_LONG).show();
								}

							}

						}
					}
				});

				// Icons are appended in list order, which is the document order of the item
				// elements.
				lin.addView(imageView);
			}
		}

	}

	/**
	 * Work is split so that only the fetch and parse run off the UI thread, and the dialog and
	 * views are handled in the UI-thread callbacks.
	 */
	private class DownloadXML extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Flashlight_Call_SMS.this);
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
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc;
				// Closed right after parsing, even when parsing throws.
				try (InputStream stream = url.openStream()) {
					doc = db.parse(new InputSource(stream));
				}
				// Normalizing joins split text nodes, because getNode reads just the first child.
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
			// A new list is built even after a failed download, so the icon strip is then built
			// from an empty list.
			arr_tick = new ArrayList<horizontal>();

			// nodelist stays null when the download failed
			for (int temp = 0; nodelist != null && temp < nodelist.getLength(); temp++) {
				Node nNode = nodelist.item(temp);
				horizontal tick = new horizontal();

				Element eElement = (Element) nNode;
				tick.id = getNode("id", eElement);

				tick.Applink = getNode("Applink", eElement);
				tick.iconlink = getNode("iconlink", eElement);

				arr_tick.add(tick);

			}

			// Setdata runs before dismiss, so the icons are in place by the time the dialog
			// closes.
			Setdata();
			pDialog.dismiss();

		}

	}

}
