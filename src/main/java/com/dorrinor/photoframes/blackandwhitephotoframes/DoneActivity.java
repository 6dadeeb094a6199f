/*
 * Shows saved photos in a swipeable pager and lets the user set the current one as wallpaper,
 * share it, delete it or open the store page, while loading and rotating banner and interstitial
 * ads from three ad networks. onCreate builds the share text, fills the pager from the shared
 * ViewFilesActivity.filePaths list, requests ads when online and wires the buttons. Banner and
 * interstitial providers are chosen by numbers kept in Global.getAppStorage(), and each banner
 * load or interstitial show moves that number on to the next enabled network. An action that must
 * wait for an interstitial is parked in pendingIntent, pendingRequestCode and finishAfterAd, and
 * proceedAfterAd runs it once the ad closes, fails or is skipped.
 */
package com.dorrinor.photoframes.blackandwhitephotoframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import utils.AdPlacement;
import utils.ConnectionDetector;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity whose state is the pager, the per-network ad objects and the pending action that an
 * interstitial defers.
 */
public class DoneActivity extends Activity {

	/**
	 * Display size in pixels, read once in onCreate from the default display metrics.
	 */
	int screenWidth;
	int screenHeight;

	Bundle extras;
	ViewPager pager;
	/**
	 * Index of the page the last button acted on; each action handler sets it from
	 * pager.getCurrentItem() before touching the file.
	 */
	Integer selectedPosition;
	Context context;

	/**
	 * Created in onCreate; the ad loaders and the delete handler call isConnected() on it, so they
	 * rely on onCreate having got that far.
	 */
	ConnectionDetector connectionChecker = null;

	/**
	 * Page to open first, taken from the "pos" extra; the scroll listener later overwrites it with
	 * the pager's current item.
	 */
	private int currentPage = 0;
	/**
	 * Position last reported by onPageScrolled.
	 */
	private int lastScrolledPage = 0;

	// ads
	String adTag = DoneActivity.class.getSimpleName();
	/**
	 * One object per ad kind, each null until its loader runs; onPause, onResume and onDestroy
	 * check for null before using them.
	 */
	private StartAppAd startAppAd = null;
	private Banner startAppBanner = null;
	private AdView admobBanner = null;
	private com.google.android.gms.ads.InterstitialAd admobInterstitial = null;
	private com.facebook.ads.AdView facebookBanner = null;
	private InterstitialAd facebookInterstitial = null;
	/**
	 * Action deferred behind an interstitial: proceedAfterAd starts pendingIntent for a result
	 * when pendingRequestCode is above zero, and finishAfterAd closes this screen afterwards.
	 * Example: the delete handler passes (null, 0, true), so only finish() runs.
	 */
	Intent pendingIntent = null;
	int pendingRequestCode = 0;
	Boolean finishAfterAd = false;
	/**
	 * Starts true; loadInterstitial sets it false when the chosen provider has no ad id, which
	 * makes showInterstitialThenOpen skip the ad wait. It keeps its old value when no provider
	 * branch matches.
	 */
	Boolean interstitialReady = true;

	/**
	 * Ad unit ids copied and trimmed from the placements in Global.adsStorage just before the
	 * matching loader runs.
	 */
	String admobBannerId;
	String admobInterstitialId;
	String facebookBannerId;
	String facebookInterstitialId;

	/**
	 * Caption sent with every share intent; it links to the configured store URL, or to the Play
	 * Store page for this package when there is no config or no URL.
	 */
	String shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup sits in one try block: an exception at any step skips everything after it,
		// including the button listeners, and only prints the stack trace.
		try {
			setContentView(R.layout.activity_share);
			context = this;

			LinearLayout llAds = findViewById(R.id.llAds);

			pager = findViewById(R.id.pager);

			// The single-image view is hidden in favour of the pager, which can hold several
			// photos.
			findViewById(R.id.imgImage).setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);


			if (Global.adConfig != null) {
				String storeUrl = Global.adConfig.getStoreUrl();
				if (storeUrl != null) {
					shareText = "Made with #"
							+ getResources().getString(R.string.app_name)
							+ " android app. \n Download now "
							+ storeUrl;
				} else {
					shareText = "Made with #"
							+ getResources().getString(R.string.app_name)
							+ " android app. \n Download now https://play.google.com/store/apps/details?id="
							+ getPackageName();
				}
			} else {
				shareText = "Made with #"
						+ getResources().getString(R.string.app_name)
						+ " android app. \n Download now https://play.google.com/store/apps/details?id="
						+ getPackageName();
			}

			extras = getIntent().getExtras();
			// getInt returns 0 when "pos" is missing; getExtras returns null when the intent
			// carries no extras, and the call on it then ends setup through the outer catch.
			currentPage = extras.getInt("pos");
			// After a save the editor passes only the file's name as "ImagePath": that photo is
			// paged alone.
			if (extras.getString("ImagePath") != null) {
				ViewFilesActivity.filePaths.clear();
				ViewFilesActivity.filePaths.add(new File(MainActivity.photoFolder, extras.getString("ImagePath")).getPath());
			}

			// The adapter gets the static list itself, so the delete and share handlers index the
			// same paths by pager.getCurrentItem().
			ImagePagerAdapter adapter = new ImagePagerAdapter(DoneActivity.this,
					ViewFilesActivity.filePaths);
			pager.setAdapter(adapter);
			// ViewPager clamps an index outside the adapter's range to the nearest valid page.
			pager.setCurrentItem(currentPage);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenHeight = metrics.heightPixels;
			screenWidth = metrics.widthPixels;

			// Ads are requested only when online and adConfig is loaded.
			connectionChecker = new ConnectionDetector(this);
			if (connectionChecker.isConnected()) {
				if (Global.adConfig != null) {
					loadBanner(llAds);
					loadInterstitial();
				}
			}

			// Returning false for every action hands each touch on to the pager's own handling, so
			// swiping works as usual.
			pager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
						default:
							return false;
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
						case MotionEvent.ACTION_UP:
							return false;
					}
				}
			});


			/**
			 * On each swipe snap to the nearest page
			 */
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// settled and adjustPending form a two-step handshake with
				// onPageScrollStateChanged; lastOffsets collects every pixel offset reported since
				// the last adjustment.
				private boolean settled = true;
				private boolean adjustPending = false;

				ArrayList<Integer> lastOffsets = new ArrayList<>();

				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
					lastOffsets.add(positionOffsetPixels);
					lastScrolledPage = position;
					try {
						// The third recorded offset is compared with the newest to tell the swipe
						// direction. With fewer than three entries get(2) throws, the empty catch
						// swallows it, and adjustPending stays true so the check repeats on the
						// next callback.
						if (adjustPending) {
							if (lastOffsets.get(2) < lastOffsets
									.get(lastOffsets.size() - 1)) {
								// currentPage++ hands setCurrentItem the item just read and leaves
								// currentPage one above it; the branch below does the same with
								// one less.
								currentPage = pager.getCurrentItem(); // get the current item
								pager.setCurrentItem(currentPage++);
							} else if (lastOffsets.get(2) > lastOffsets
									.get(lastOffsets.size() - 1)) {
								currentPage = pager.getCurrentItem(); // get the current item
								pager.setCurrentItem(currentPage--);
							}

							// reset the flag and tracking list when the adjust
							// is complete
							adjustPending = false;
							// A fresh list starts the next swipe's tracking from empty.
							lastOffsets = new ArrayList<>();
						}
					} catch (Exception err) {
					}

				}

				// Settling after a scroll makes the next scroll callback perform the adjustment.
				// Any other state marks the pager as not settled.
				@Override
				public void onPageScrollStateChanged(int state) {
					if (!settled && state == ViewPager.SCROLL_STATE_SETTLING) { // settling is
													// when onPageScrolled will
													// be called again
						settled = true;
						adjustPending = true;
					} else
						settled = false;
				}

				@Override
				public void onPageSelected(int position) {
				}
			});

			// Offers the current photo through a chooser titled "Set as" to any app that accepts
			// ACTION_ATTACH_DATA for images.
			findViewById(R.id.imgSetWall).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent wallpaperIntent = null;

								selectedPosition = pager.getCurrentItem();
								File mFile = new File(
										ViewFilesActivity.filePaths.get(pager
												.getCurrentItem()));
								// FileProvider needs a provider declared with the authority
								// packageName + ".provider" whose paths cover this file; otherwise
								// getUriForFile throws and the outer catch shows msg_error.
								Uri mUri = FileProvider.getUriForFile(
										DoneActivity.this,
										getApplicationContext()
														.getPackageName()
												+ ".provider", mFile);
								wallpaperIntent = new Intent(
										Intent.ACTION_ATTACH_DATA);
								wallpaperIntent.setType("image/*");
								wallpaperIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								wallpaperIntent.setDataAndType(mUri,
										"image/*");
								wallpaperIntent.putExtra(
										Intent.EXTRA_STREAM, mUri);
								wallpaperIntent.putExtra("mimeType",
										"image/*");
								// The read grant lets the receiving app open the content URI
								// without storage permission of its own.
								wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

								try {
									// Request code 11 is shared by every share and set-as chooser;
									// onActivityResult only forwards to super, so the result is
									// not used.
									startActivityForResult(Intent.createChooser(
											wallpaperIntent, "Set as"), 11);
								} catch (ActivityNotFoundException e) {

									Toast.makeText(DoneActivity.this,
											"Failed to take action.",
											Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(
										getApplicationContext(),
										getResources().getString(
												R.string.msg_error),
										Toast.LENGTH_SHORT).show();
							}

						}
					});

			// Asks for confirmation before deleting the photo on the current page.
			findViewById(R.id.imgDel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							DoneActivity.this);
					builder.setTitle(getResources().getString(
							R.string.title_confirm));

					builder.setMessage(getResources().getString(
							R.string.msg_sure_delete));
					// The positive button carries the cancel label and only dismisses; the
					// negative button carries the OK label and performs the delete.
					builder.setPositiveButton(
							getResources().getString(R.string.action_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					builder.setNegativeButton(
							getResources().getString(R.string.action_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									try {

										// The file is deleted and the media scanner is told about
										// the path, so galleries stop listing it. RESULT_OK is set
										// before leaving so the caller can refresh its list. A file
										// that cannot be deleted shows an error and changes nothing.
										selectedPosition = pager
												.getCurrentItem();
										String fDelete = ViewFilesActivity.filePaths
												.get(pager.getCurrentItem());
										File file = new File(fDelete);
										if (!file.delete()) {
											Toast.makeText(
													getApplicationContext(),
													getResources().getString(
															R.string.msg_error),
													Toast.LENGTH_SHORT).show();
											return;
										}
										dialog.dismiss();
										// Tell the media scanner about the
										// removed file.

										MediaScannerConnection
												.scanFile(
														DoneActivity.this,
														new String[] { new File(
																fDelete)
																.toString() },
														null,
														new MediaScannerConnection.OnScanCompletedListener() {
															// Nothing follows the scan, so its completion is
															// ignored.
															public void onScanCompleted(
																	String path,
																	Uri uri) {
															}
														});

										Toast.makeText(
												getApplicationContext(),
												getResources().getString(
														R.string.msg_delete),
												Toast.LENGTH_SHORT).show();

										Intent intent = new Intent();
										setResult(Activity.RESULT_OK, intent);

										// Online, leaving goes through showInterstitialThenOpen
										// with no intent and finish set, so the screen closes once
										// the ad is dismissed, fails or is skipped; offline it
										// closes at once.
										if (connectionChecker.isConnected()) {
											showInterstitialThenOpen(null, 0,
													true);
										} else {
											finish();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

					);
					builder.setCancelable(true);
					builder.show();
				}
			});

			findViewById(R.id.txtRate).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openPlayStore();
				}
			});

			// The Facebook, Instagram and WhatsApp buttons build the same ACTION_SEND intent as
			// the general share, with shareText as body, but pin it to one app package with
			// setPackage so only that app can receive it.
			findViewById(R.id.imgFb).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent share = null;

					selectedPosition = pager.getCurrentItem();

					File mFile = new File(
							ViewFilesActivity.filePaths.get(pager
									.getCurrentItem()));
					Uri mUri = FileProvider.getUriForFile(DoneActivity.this,
									getApplicationContext().getPackageName()
											+ ".provider", mFile);
					share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.setPackage("com.facebook.katana");
					share.putExtra(Intent.EXTRA_STREAM, mUri);
					share.putExtra(Intent.EXTRA_TEXT, shareText);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						startActivityForResult(
								Intent.createChooser(share, "Share Via"), 11);
					} catch (ActivityNotFoundException e) {

						Toast.makeText(DoneActivity.this,
								"Facebook have not been installed.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			findViewById(R.id.imgIg).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent share = null;

					selectedPosition = pager.getCurrentItem();

					File mFile = new File(
							ViewFilesActivity.filePaths.get(pager
									.getCurrentItem()));
					Uri mUri = FileProvider.getUriForFile(DoneActivity.this,
									getApplicationContext().getPackageName()
											+ ".provider", mFile);
					share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.setPackage("com.instagram.android");
					share.putExtra(Intent.EXTRA_STREAM, mUri);
					share.putExtra(Intent.EXTRA_TEXT, shareText);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						startActivityForResult(
								Intent.createChooser(share, "Share Via"), 11);
					} catch (ActivityNotFoundException e) {

						Toast.makeText(DoneActivity.this,
								"Instagram have not been installed.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			findViewById(R.id.imgWp).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent share = null;

					selectedPosition = pager.getCurrentItem();

					File mFile = new File(
							ViewFilesActivity.filePaths.get(pager
									.getCurrentItem()));
					Uri mUri = FileProvider.getUriForFile(DoneActivity.this,
									getApplicationContext().getPackageName()
											+ ".provider", mFile);
					share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.setPackage("com.whatsapp");
					share.putExtra(Intent.EXTRA_STREAM, mUri);
					share.putExtra(Intent.EXTRA_TEXT, shareText);
					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					try {
						startActivityForResult(
								Intent.createChooser(share, "Share Via"), 11);
					} catch (ActivityNotFoundException e) {

						Toast.makeText(DoneActivity.this,
								"Whatsapp have not been installed.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			findViewById(R.id.imgShare).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent share = null;

								selectedPosition = pager.getCurrentItem();

								File mFile = new File(
										ViewFilesActivity.filePaths.get(pager
												.getCurrentItem()));
								Uri mUri = FileProvider.getUriForFile(
										DoneActivity.this,
										getApplicationContext()
														.getPackageName()
												+ ".provider", mFile);
								share = new Intent(Intent.ACTION_SEND);
								share.setType("image/*");
								share.putExtra(
										Intent.EXTRA_SUBJECT,
										getResources().getString(
												R.string.app_name));
								share.putExtra(Intent.EXTRA_STREAM, mUri);
								share.putExtra(Intent.EXTRA_TEXT, shareText);
								share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

								try {
									startActivityForResult(
											Intent.createChooser(share,
													"Share Via"), 11);
								} catch (ActivityNotFoundException e) {

									Toast.makeText(DoneActivity.this,
											"Failed to Share",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tries the market: scheme first; a device with no app for it raises ActivityNotFoundException
	 * and falls back to the web store URL for the same package.
	 */
	private void openPlayStore() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + getPackageName())));
		} catch (android.content.ActivityNotFoundException anfe) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
		}

	}

	/**
	 * Results from the request-code-11 choosers are not acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	// ad methods

	@Override
	public void onPause() {
		// The AdMob banner and the StartApp object follow the activity lifecycle, each touched
		// only if it was created.
		if (admobBanner != null) {
			admobBanner.pause();
		} // AdMob
		if (this.startAppAd != null)
			this.startAppAd.onPause(); // StartApp
		super.onPause();
	}

	@Override
	public void onResume() {
		if (admobBanner != null) {
			admobBanner.resume();
		} // AdMob
		if (this.startAppAd != null)
			this.startAppAd.onResume(); // StartApp
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Facebook objects are nulled after destroy so no later call reaches a destroyed ad.
		if (admobBanner != null) {
			admobBanner.destroy();
		} // AdMob
		if (facebookBanner != null) {
			facebookBanner.destroy();
			facebookBanner = null;
		}
		if (facebookInterstitial != null) {
			facebookInterstitial.destroy();
			facebookInterstitial = null;
		}
		super.onDestroy();
	}

	// banner and interstial ads

	public void loadAdMobBanner(final LinearLayout container) {
		// Clears whatever banner the container held and destroys the previous AdMob view before
		// building a new one, so the container holds one banner at a time.
		container.removeAllViews();
		if (admobBanner != null)
			admobBanner.destroy();
		admobBanner = new AdView(this);
		admobBanner.setAdSize(AdSize.SMART_BANNER);
		admobBanner.setAdUnitId(admobBannerId);
		container.addView(admobBanner);

		AdRequest adRequest;
		// With nonPersonalizedAds set, the bundle from Global.getNpaBundle() is attached as
		// AdMobAdapter extras; both request forms register the test-device id from resources.
		if (Global.nonPersonalizedAds) {
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNpaBundle())
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
					.build();
		} else {
			adRequest = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
					.build();
		}

		admobBanner.loadAd(adRequest);
		admobBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// A failed banner calls loadBanner again if the rotation has already moved to
				// another provider, so a failure falls through to the next network.
				if (Global.getAppStorage().bannerProvider != 1)
					loadBanner(container);
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdLoaded() {
			}
		});
	}

	/**
	 * Each call builds a fresh interstitial object; showInterstitial shows it later only if
	 * isLoaded() returns true.
	 */
	public void loadAdMobInterstitial() {
		// AdMob
		admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
		admobInterstitial.setAdUnitId(admobInterstitialId);

		AdRequest adRequest;
		if (Global.nonPersonalizedAds) {
			adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNpaBundle())
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
					.build();
		} else {
			adRequest = new AdRequest.Builder()
					.addTestDevice(getResources().getString(R.string.a_TestDeviceID))
					.build();
		}

		admobInterstitial.loadAd(adRequest);
		admobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
			// At load time nothing is pending, so a failure here makes proceedAfterAd do nothing;
			// a close after showing runs the parked action.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				proceedAfterAd();
			}

			@Override
			public void onAdClosed() {
				proceedAfterAd();
			}

			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
	}

	/**
	 * Runs the action parked by showInterstitialThenOpen, checked in order: an intent with a
	 * positive request code is started for a result and the screen stays; an intent with finish
	 * set is started and the screen closes; a plain intent is just started; finish alone closes.
	 * Example: (intent, 5, true) takes the first branch and leaves finishAfterAd true.
	 */
	public void proceedAfterAd() {
		if (pendingIntent != null && pendingRequestCode > 0) {
			startActivityForResult(pendingIntent, pendingRequestCode);
			pendingIntent = null;
			pendingRequestCode = 0;
			try {
				// The fade animation replaces the default transition; a failure here is only
				// logged.
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (pendingIntent != null && finishAfterAd) {
			startActivity(pendingIntent);
			pendingRequestCode = 0;
			pendingIntent = null;
			finishAfterAd = false;
			try {
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
		} else if (pendingIntent != null) {
			startActivity(pendingIntent);
			pendingRequestCode = 0;
			pendingIntent = null;
			finishAfterAd = false;
			try {
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (finishAfterAd) {
			finish();
		}
	}

	public void loadFacebookBanner(final LinearLayout container) {
		container.removeAllViews();
		if (facebookBanner != null)
			facebookBanner.destroy();
		// useLargeBanner picks the height-90 size, otherwise height 50.
		if (Global.useLargeBanner)
			facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId,
					com.facebook.ads.AdSize.BANNER_HEIGHT_90);
		else
			facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId,
					com.facebook.ads.AdSize.BANNER_HEIGHT_50);
		container.addView(facebookBanner);
		facebookBanner.loadAd();

		facebookBanner.setAdListener(new com.facebook.ads.AdListener() {
			@Override
			public void onAdLoaded(com.facebook.ads.Ad v) {
			}

			@Override
			public void onError(com.facebook.ads.Ad v, com.facebook.ads.AdError err) {
				// As with AdMob, an error loads the next banner only when the rotation has already
				// moved off Facebook (provider 2).
				if (Global.getAppStorage().bannerProvider != 2)
					loadBanner(container);
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad v) {
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad v) {
			}
		});

	}

	/**
	 * The listener is set before loadAd, so both dismissal and error reach proceedAfterAd.
	 */
	public void loadFacebookInterstitial() {
		// Facebook
		facebookInterstitial = new InterstitialAd(this, facebookInterstitialId);
		facebookInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDismissed(com.facebook.ads.Ad v) {
				proceedAfterAd();
			}

			@Override
			public void onAdLoaded(com.facebook.ads.Ad v) {
			}

			@Override
			public void onAdClicked(com.facebook.ads.Ad v) {
			}

			@Override
			public void onError(com.facebook.ads.Ad v, com.facebook.ads.AdError err) {
				proceedAfterAd();
			}

			@Override
			public void onLoggingImpression(com.facebook.ads.Ad v) {
			}

			@Override
			public void onInterstitialDisplayed(com.facebook.ads.Ad v) {
			}
		});
		facebookInterstitial.loadAd();
	}

	public void loadStartAppInterstitial() {
		// StartApp
		startAppAd = new StartAppAd(this);
		// AUTOMATIC leaves the ad format to StartApp; only a failed receive calls proceedAfterAd
		// here, while showInterstitial handles the hidden case.
		startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
			@Override
			public void onFailedToReceiveAd(Ad ad) {
				proceedAfterAd();
			}

			@Override
			public void onReceiveAd(Ad ad) {
			}
		});
	}

	/**
	 * Unlike the other two banner loaders, this one checks connectivity again and catches its own
	 * exceptions.
	 */
	public void loadStartAppBanner(final LinearLayout container) {
		try {
			if (connectionChecker.isConnected()) {
				container.removeAllViews();
				startAppBanner = new Banner(DoneActivity.this,
						new BannerListener() {
							@Override
							public void onReceiveAd(View arg0) {
							}

							@Override
							public void onFailedToReceiveAd(View arg0) {
								// Failure falls back to loadBanner only when the rotation no
								// longer points at StartApp (3).
								if (Global.getAppStorage().bannerProvider != 3)
									loadBanner(container);
							}

							@Override
							public void onClick(View arg0) {
							}
						});
				startAppBanner.setAdTag(adTag);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				container.addView(startAppBanner, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// banner providers: 1 = AdMob, 2 = Facebook, 3 = StartApp
	public void loadBanner(final LinearLayout container) {
		// Loads a banner from the stored provider when that network and its banner are both
		// enabled, then moves the provider on so the next call uses another network. The two
		// ternaries run in order, and the second only applies if the first left the value
		// unchanged. Example starting at 1: Facebook banner on gives 2; Facebook off but StartApp
		// on gives 3; both off keeps 1.
		try {
			if (connectionChecker.isConnected()) {
				// banner
				if (Global.getAppStorage().bannerProvider == 1 && Global.adConfig.isAdmobBannerEnabled()
						&& Global.adConfig.isAdmobEnabled()) {
					// Placement keys join the network's string resource with adTag, so this screen
					// has its own ad id; a missing or empty id skips the load, but the rotation
					// below still advances.
					AdPlacement adPlacement = Global.adsStorage
							.getPlacement(getResources().getString(
									R.string.admob_banner) + adTag);
					if (adPlacement != null
							&& !adPlacement.getAdId()
									.equalsIgnoreCase("")) {
						admobBannerId = adPlacement.getAdId();
						admobBannerId = admobBannerId.trim();
						loadAdMobBanner(container);
					}
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 1
									&& Global.adConfig.isFacebookBannerEnabled()
									&& Global.adConfig.isFacebookEnabled() ? 2
							: Global.getAppStorage().bannerProvider;
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 1
									&& Global.adConfig.isStartAppBannerEnabled()
									&& Global.adConfig.isStartAppEnabled() ? 3
							: Global.getAppStorage().bannerProvider;
				} else if (Global.getAppStorage().bannerProvider == 2
						&& Global.adConfig.isFacebookBannerEnabled()
						&& Global.adConfig.isFacebookEnabled()) {
					AdPlacement adPlacement = Global.adsStorage
							.getPlacement(getResources().getString(
									R.string.fb_banner) + adTag);
					if (adPlacement != null
							&& !adPlacement.getAdId()
									.equalsIgnoreCase("")) {
						facebookBannerId = adPlacement.getAdId();
						facebookBannerId = facebookBannerId.trim();
						loadFacebookBanner(container);
					}
					// Starting at 2: StartApp on gives 3, else AdMob on gives 1, else 2 stays.
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 2
									&& Global.adConfig.isStartAppBannerEnabled()
									&& Global.adConfig.isStartAppEnabled() ? 3
							: Global.getAppStorage().bannerProvider;
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 2
									&& Global.adConfig.isAdmobBannerEnabled()
									&& Global.adConfig.isAdmobEnabled() ? 1
							: Global.getAppStorage().bannerProvider;
				} else if (Global.getAppStorage().bannerProvider == 3
						&& Global.adConfig.isStartAppBannerEnabled()
						&& Global.adConfig.isStartAppEnabled()) {
					loadStartAppBanner(container);
					// Starting at 3: AdMob on gives 1, else Facebook on gives 2, else 3 stays.
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 3
									&& Global.adConfig.isAdmobBannerEnabled()
									&& Global.adConfig.isAdmobEnabled() ? 1
							: Global.getAppStorage().bannerProvider;
					Global.getAppStorage().bannerProvider = Global.getAppStorage().bannerProvider == 3
									&& Global.adConfig.isFacebookBannerEnabled()
									&& Global.adConfig.isFacebookEnabled() ? 2
							: Global.getAppStorage().bannerProvider;
				} else {
					// The stored provider is disabled: move to the first enabled one and load it.
					int first = Global.adConfig.getFirstBannerNetwork();
					// A result of 0 leaves both the stored provider and the container untouched;
					// any other value becomes the provider and loadBanner runs again with it.
					if (first != 0) {
						Global.getAppStorage().bannerProvider = first;
						loadBanner(container);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// interstitial providers: 1 = AdMob, 2 = Facebook, 3 = StartApp
	public void loadInterstitial() {
		// Loads, but does not show, an interstitial from the stored provider. Unlike loadBanner it
		// does not move the provider on; showInterstitial does that. With no fallback branch, a
		// disabled stored provider loads nothing and leaves interstitialReady as it was.
		if (Global.adConfig.isAdmobInterstitialEnabled()
				&& Global.getAppStorage().interstitialProvider == 1
				&& Global.adConfig.isAdmobEnabled()) {
			AdPlacement adPlacement = Global.adsStorage
					.getPlacement(getResources().getString(
							R.string.admob_inter) + adTag);
			if (adPlacement != null
					&& !adPlacement.getAdId()
							.equalsIgnoreCase("")) {
				admobInterstitialId = adPlacement.getAdId();
				admobInterstitialId = admobInterstitialId.trim();
				loadAdMobInterstitial();
				interstitialReady = true;
			} else
				interstitialReady = false;
		} else if (Global.adConfig.isFacebookInterstitialEnabled()
				&& Global.getAppStorage().interstitialProvider == 2
				&& Global.adConfig.isFacebookEnabled()) {
			AdPlacement adPlacement = Global.adsStorage
					.getPlacement(getResources().getString(
							R.string.fb_inter) + adTag);
			if (adPlacement != null
					&& !adPlacement.getAdId()
							.equalsIgnoreCase("")) {
				facebookInterstitialId = adPlacement.getAdId();
				facebookInterstitialId = facebookInterstitialId.trim();
				loadFacebookInterstitial();
				interstitialReady = true;
			} else
				interstitialReady = false;
		} else if (Global.adConfig.isStartAppInterstitialEnabled()
				&& Global.getAppStorage().interstitialProvider == 3
				&& Global.adConfig.isStartAppEnabled()) {
			// StartApp needs no placement id here, so this branch marks it ready without a lookup.
			loadStartAppInterstitial();
			interstitialReady = true;
		}
	}

	public void showInterstitial() {
		// StartApp's automatic interstitials are switched off for the span of this method and
		// switched back on at its end.
		if (Global.adConfig.isStartAppAutoInterstitialEnabled())
			StartAppAd.disableAutoInterstitial();
		if (Global.getAppStorage().interstitialProvider == 1
				&& Global.adConfig.isAdmobInterstitialEnabled()
				&& Global.adConfig.isAdmobEnabled()) {
			// A loaded ad is shown and its close callback continues; otherwise the action runs
			// now. Either way the provider then moves on as in loadBanner, so the next show tries
			// another network.
			if (admobInterstitial != null && admobInterstitial.isLoaded())
				admobInterstitial.show();
			else
				proceedAfterAd();
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 1
							&& Global.adConfig.isFacebookInterstitialEnabled()
							&& Global.adConfig.isFacebookEnabled() ? 2
					: Global.getAppStorage().interstitialProvider;
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 1
							&& Global.adConfig.isStartAppInterstitialEnabled()
							&& Global.adConfig.isStartAppEnabled() ? 3
					: Global.getAppStorage().interstitialProvider;
		} else if (Global.getAppStorage().interstitialProvider == 2
				&& Global.adConfig.isFacebookInterstitialEnabled()
				&& Global.adConfig.isFacebookEnabled()) {
			if (facebookInterstitial != null
					&& facebookInterstitial.isAdLoaded())
				facebookInterstitial.show();
			else
				proceedAfterAd();
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 2
							&& Global.adConfig.isStartAppInterstitialEnabled()
							&& Global.adConfig.isStartAppEnabled() ? 3
					: Global.getAppStorage().interstitialProvider;
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 2
							&& Global.adConfig.isAdmobInterstitialEnabled()
							&& Global.adConfig.isAdmobEnabled() ? 1
					: Global.getAppStorage().interstitialProvider;
		} else if (Global.getAppStorage().interstitialProvider == 3
				&& Global.adConfig.isStartAppInterstitialEnabled()
				&& Global.adConfig.isStartAppEnabled()) {
			// For StartApp the continuation comes from adHidden once the shown ad is closed.
			if (startAppAd != null && startAppAd.isReady()) {
				startAppAd.showAd(new AdDisplayListener() {
					@Override
					public void adHidden(Ad arg0) {
						proceedAfterAd();
					}

					@Override
					public void adClicked(Ad ad) {
					}

					@Override
					public void adDisplayed(Ad arg0) {
					}

					@Override
					public void adNotDisplayed(Ad ad) {
					}
				});
			} else
				proceedAfterAd();
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 3
							&& Global.adConfig.isAdmobInterstitialEnabled()
							&& Global.adConfig.isAdmobEnabled() ? 1
					: Global.getAppStorage().interstitialProvider;
			Global.getAppStorage().interstitialProvider = Global.getAppStorage().interstitialProvider == 3
							&& Global.adConfig.isFacebookInterstitialEnabled()
							&& Global.adConfig.isFacebookEnabled() ? 2
					: Global.getAppStorage().interstitialProvider;
		} else {
			// The stored provider is disabled: no ad, just the deferred action.
			proceedAfterAd();
		}
		if (Global.adConfig.isStartAppAutoInterstitialEnabled())
			StartAppAd.enableAutoInterstitial();
	}

	/**
	 * The pending action is stored before any ad is shown, so the ad callbacks can run it later.
	 * An ad is only attempted when online with adConfig loaded, when at least one provider has
	 * both its network and its interstitial enabled, and when loadInterstitial found a placement;
	 * otherwise the action runs right away.
	 */
	public void showInterstitialThenOpen(Intent intent, int requestCode,
			boolean finish) {
		try {
			// Stored first, because proceedAfterAd can run from any ad callback afterwards.
			pendingIntent = intent;
			pendingRequestCode = requestCode;
			finishAfterAd = finish;

			// && binds before ||, so the group reads as any one network having both its network
			// switch and its interstitial switch on.
			if (connectionChecker.isConnected() && Global.adConfig != null
					&& (Global.adConfig.isFacebookEnabled()
							&& Global.adConfig.isFacebookInterstitialEnabled()
							|| Global.adConfig.isStartAppEnabled()
							&& Global.adConfig.isStartAppInterstitialEnabled()
							|| Global.adConfig.isAdmobEnabled()
							&& Global.adConfig.isAdmobInterstitialEnabled())) {
				if (interstitialReady) {
					// Ready means a wait-then-show run; showInterstitial still falls back to
					// proceedAfterAd if the ad has not finished loading.
					new AdWaitTask().execute();
				} else
					proceedAfterAd();
			} else
				proceedAfterAd();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows a short loading dialog, then the interstitial
	 */
	private class AdWaitTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built from the context field, so the task must be created after onCreate has set it; the
		 * dialog cannot be cancelled by the user.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (progressDialog != null) {
					progressDialog.setMessage(getResources().getString(
							R.string.msg_ads));
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits one second off the main thread while the dialog stays up.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// onPostExecute runs on the main thread, so the ad can be shown directly after the
				// dialog closes.
				showInterstitial();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
