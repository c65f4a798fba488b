/*
 * Shows and edits the signed-in user's profile. Changes go into one lazily created ProfileEditor,
 * which the Save menu item uploads before closing the screen. onCreate loads the profile behind a
 * progress dialog and wires watchers, pickers and dialogs so that the first edit creates the
 * editor and reveals Save. onResume refills the fields from UserProfileManager and drops the
 * editor that the refill itself creates. A DidOfferProvider reports password and loading events,
 * each handled on the UI thread, and a Handler routes logout and error message codes.
 */
package unique.packagename.features.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.avatarpicker.AvatarChangeListener;
import unique.packagename.avatarpicker.PhotoChooserDialog;
import unique.packagename.contacts.auth.AccountAuthenticator;
import unique.packagename.dialer.PresenceIndicator;
import unique.packagename.dialog.DialogHolder;
import unique.packagename.features.avatar.AvatarCallback;
import unique.packagename.features.avatar.AvatarManager;
import unique.packagename.features.profile.password.PasswordDialog;
import unique.packagename.features.profile.password.VippieIdDialog;
import unique.packagename.features.recharge.InAppPurchaseFragmentActivity;
import unique.packagename.registration.fragment.RegistrationListener;
import unique.packagename.registration.number.ChangeNumberFragment;
import unique.packagename.registration.number.OnChangeNumberResult;
import unique.packagename.service.cloud.RegistrationCallback;
import unique.packagename.util.imageloader.AppImageLoader;

import com.jalvatra.settings.Account2;
import com.jalvatra.logging.Logger;

public class MyProfileActivity extends BaseActivity implements AvatarChangeListener, RegistrationListener, OnChangeNumberResult, RegistrationCallback {
	/**
	 * Request code for the DID number screen opened from the DID section; onActivityResult matches
	 * it on a successful result and takes no further action for it.
	 */
	private final static int REQUEST_DID_PICK = 6;
	protected ImageView avatarView;
	EditText emailField;
	EditText vippieIdField;
	EditText statusField;
	EditText genderField;
	EditText birthdayField;
	EditText cityField;
    EditText firstNameField;
    EditText lastNameField;
	private EditText yourNumberField;
	private EditText countryField;
	/**
	 * Created by showProgressDialog and set to null in onStop, so the loading callbacks check it
	 * for null before showing or dismissing it.
	 */
	ProgressDialog progressDialog;
	TextView passwordView;
	ImageView avatarStatusIcon;
    VippieIdDialog vippieIdDialog;
    PasswordDialog passwordDialog;
	/**
	 * Loaded in onCreate; every change handler creates the editor from it.
	 */
	ProfileInfo profileInfo = null;
	/**
	 * Null means there is no unsaved change. The first edit in any field creates it from
	 * profileInfo and shows Save; later edits reuse it, so one upload carries all of them.
	 */
	ProfileEditor profileEditor = null;
	DidOfferProvider didOfferProvider;
	boolean userChanged = false;
	private AvatarCallback avatarCallback;
	/**
	 * Read by onPrepareOptionsMenu to show or hide the Save item; change it only through
	 * setSaveVisible so the menu is rebuilt.
	 */
	private boolean saveVisible = false;
	private PresenceIndicator presenceIndicator;
	/**
	 * Builds the launch intent whose action onCreate recognises and whose avatar URI extra it
	 * hands to the photo chooser.
	 */
	public static Intent getSetAvatarIntent(Context context, String avatarUri) {
		final Intent intent = new Intent(context, MyProfileActivity.class);
		intent.setAction("action_set_avatar");
		return intent.putExtra("extra_avatar_uri", avatarUri);
	}
	final void showToast(final String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.my_profile_activity);
		// Provider callbacks may arrive off the UI thread, so each one below posts its view work
		// with runOnUiThread.
		didOfferProvider = new DidOfferProvider(new DidOfferListener() {
			@Override
			public void onLoadingStarted() {
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// The dialog is re-shown only while one exists; after onStop has cleared
						// it, loading events no longer open a dialog.
						if(progressDialog != null) {
							if(!progressDialog.isShowing()) {
								showProgressDialog();
							}
						}
					}});
			}
			@Override
			public void onLoadingFinished() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(progressDialog != null) {
							if(progressDialog.isShowing()) {
								// A dialog belonging to a finishing activity is not dismissed
								// here.
								if (!isFinishing()) {
									progressDialog.dismiss();
								}
							}
						}
					}
				});
			}
			@Override
			public void onPasswordSet() {		
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.password_set_success), Toast.LENGTH_SHORT).show();
						
						/* A password exists now: show it masked and open the dialog in change mode. */
						passwordView.setText("******");
        				passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						passwordView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new dialog is built on each click and replaces the one held in
								// passwordDialog.
								passwordDialog = new PasswordDialog(MyProfileActivity.this, true, didOfferProvider);
								passwordDialog.show();
							}
						});
					}
				});
			}

			// Picks the dialog mode from the reported state. With a password, a click opens the
			// dialog in change mode (true) and the field shows a mask. Without one, it opens in
			// set mode (false) and the field shows the set-password hint.
			@Override
			public void onPasswordStateChanged(
					final boolean hasPassword) {		
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (hasPassword) {
							passwordView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									passwordDialog = new PasswordDialog(MyProfileActivity.this, true, didOfferProvider);
									passwordDialog.show();
								}
							});
							passwordView.setText("******");
        					passwordView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						else {
							passwordView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									passwordDialog = new PasswordDialog(MyProfileActivity.this, false, didOfferProvider);
									passwordDialog.show();
								}
							});
							passwordView.setHint(R.string.set_password);
						}
					}
				});
			}

			@Override
			public void onUnknownError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.password_unknown_error), Toast.LENGTH_SHORT).show();
					}
				});

			}

			@Override
			public void onWrongOldPassword() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.password_wrong_old_pass), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onPasswordChanged() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.password_changed), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onCommunicationError() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.password_communication_error), Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onNewPasswordEqualsOld() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyProfileActivity.this, getString(R.string.new_password_equals_old_error), Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// Shown before the profile is requested; cancelling it ends the activity, as set up in
		// showProgressDialog.
		showProgressDialog();
		// The returned profile is read at once below to fill the email and id fields, before any
		// watcher exists, so those fills create no editor.
		profileInfo = UserProfileManager.loadProfile(this,
				new MyProfileCallback(this), true);
		firstNameField = (EditText) findViewById(R.id.profile_first_name);
		lastNameField = (EditText) findViewById(R.id.profile_last_name);
		avatarView = (ImageView) findViewById(R.id.avatar_image);
		avatarStatusIcon = (ImageView) findViewById(R.id.avatar_status_icon);
		yourNumberField = (EditText) findViewById(R.id.profile_your_number_val);
		this.logPhoneText();
		emailField = (EditText) findViewById(R.id.profile_email_val);
		emailField.setText(profileInfo.getEmail());
		vippieIdField = (EditText) findViewById(R.id.profile_vippie_id_val);
		vippieIdField.setText(profileInfo.getUsername());
		vippieIdField.setHint(String.format(getString(R.string.profile_vippie_id), getString(R.string.app_name)));
		statusField = (EditText) findViewById(R.id.profile_status);
		LinearLayout didsSection = (LinearLayout) findViewById(R.id.dids_details_section);
		LinearLayout accountSection = (LinearLayout) findViewById(R.id.account_details_section);
		
		passwordView = (TextView) findViewById(R.id.profile_password_val);
		statusField.setHint(getString(R.string.profile_my_status));
		genderField = (EditText) findViewById(R.id.profile_gender_val);
		birthdayField = (EditText) findViewById(R.id.profile_birthday_val);
		cityField = (EditText) findViewById(R.id.profile_city_val);
		countryField = (EditText) findViewById(R.id.profile_country);
		didsSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result comes back to onActivityResult under REQUEST_DID_PICK.
				startActivityForResult(new Intent(MyProfileActivity.this, UserDidNumberActivity.class), REQUEST_DID_PICK);
			}
		});
		// The number opens the change-number form over the profile, under the tag onBackPressed looks for.
		yourNumberField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSupportFragmentManager().beginTransaction().add(android.R.id.content,
						new ChangeNumberFragment(), ChangeNumberFragment.class.getSimpleName()).commit();
			}
		});
		
		accountSection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account section opens the in-app purchase screen without waiting for a
				// result.
				startActivity(new Intent(MyProfileActivity.this, InAppPurchaseFragmentActivity.class));
			}
		});
		
		// The indicator draws presence onto the status icon; its listener is registered in
		// onResume and removed in onPause.
		presenceIndicator = new PresenceIndicator(avatarStatusIcon);
		presenceIndicator.updateStatus();
		// Avatar loading completes off the UI thread, so onComplete posts the redraw through the
		// activity's handler. onResume registers this callback only when no avatar timestamp is
		// stored yet.
		avatarCallback = new AvatarCallback() {
			@Override
			public void onComplete() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateAvatarView();
					}
				});
			}
		};
		updateAvatarView();
		firstNameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
			public void afterTextChanged(final Editable s) {
				// Every change handler follows the same pattern: create the editor on the first
				// change and show Save, then copy the field's whole current text into it.
				if (profileEditor == null) {
					setSaveVisible(true);
                    profileEditor = profileInfo.edit();
				}
                profileEditor.setFirstName(firstNameField.getText().toString());
			}
		});
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
			public void afterTextChanged(final Editable s) {
				if (profileEditor == null) {
					setSaveVisible(true);
				    profileEditor = profileInfo.edit();
				}
				profileEditor.setEmail(emailField.getText().toString());
			}
		});
		lastNameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
			public void afterTextChanged(final Editable s) {
				if (profileEditor == null) {
					setSaveVisible(true);
                    profileEditor = profileInfo.edit();
				}
                profileEditor.setLastName(lastNameField.getText().toString());
			}
		});
		vippieIdField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A new dialog is created per click and kept in vippieIdDialog, which the
				// background result handler reads when it runs.
				Logger.logCall();
				vippieIdDialog = new VippieIdDialog(MyProfileActivity.this);
				final VippieIdDialog dialog = vippieIdDialog;
				dialog.okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Trimmed so that surrounding spaces are not sent as part of the requested
						// id.
						final String login = vippieIdDialog.valueField.getText().toString().trim();
						vippieIdDialog.createClickListener();
						// The name check runs on a new thread, and its result is handed back to
						// the UI thread before any view is touched.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Logger.logCall();
								new ProfileUtils();
								final String status = ProfileUtils.checkUsername(login);
								new StringBuilder().append("response for login: ").append(login).append(": ").append(status);
								Logger.logCall();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										VippieIdDialog dialog = vippieIdDialog;
										// Status strings are mapped as follows. "408" marks the
										// name as taken inside the dialog and keeps the dialog
										// open. "405" and any unlisted value only show a toast.
										// "200" accepts the name.
										if ("408".equals(status)) {
											String msg = dialog.activity.getString(R.string.set_username_already_in_use_please_choose_another);
											dialog.valueLayout.setErrorEnabled(true);
											dialog.valueLayout.setError(msg);
											vippieIdDialog.createClickListener();
										}
										else if ("405".equals(status)) {
											showToast(getString(R.string.set_username_server_error_try_again_later));
										}
										else if ("200".equals(status)) {
											// On acceptance the id field is filled and locked, and
											// the name joins the pending edits; it is sent only
											// when Save uploads the editor.
											vippieIdField.setText(login);
											lockVippieId();
		                                    if (profileEditor == null) {
												setSaveVisible(true);
		                                        profileEditor = profileInfo.edit();
		                                    }
		                                    profileEditor.setUsername(login);
		                                    vippieIdDialog.dismiss();
										}
										else {
											showToast(getString(R.string.set_username_unexpected_error_try_again_later));
										}
									}
								});
							}
						}).start();
					}
				});
				dialog.show();
			}
		});
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The flag tells the chooser whether an avatar already exists, judged by whether
				// AvatarManager has a path for it.
				PhotoChooserDialog.newInstance(
                        AvatarManager.getInstance().getMyProfileAvatarPath() != null)
                        .show(getSupportFragmentManager(), "photoChange");
			}
		});
		// The viewer's "set as profile picture" hands its picture to the chooser, which crops and
		// uploads it as it does a photo just taken.
		if (savedInstanceState == null && "action_set_avatar".equals(getIntent().getAction())) {
			// Runs only on a fresh start, not when the activity is recreated with saved state, so
			// the intent does not open the chooser a second time.
			PhotoChooserDialog chooser = PhotoChooserDialog.newInstance(AvatarManager.getInstance().getMyProfileAvatarPath() != null);
			// Adds the picture URI from the launch intent to the chooser's arguments before it is
			// shown.
			chooser.getArguments().putString("photoUri", getIntent().getStringExtra("extra_avatar_uri"));
			chooser.show(getSupportFragmentManager(), "photoChange");
		}
		statusField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status dialog receives both the status field and the status icon.
                new DialogHolder(MyProfileActivity.this).showSetStatusDialog(statusField, avatarStatusIcon);
            }
        });
		genderField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
                MyProfileActivity activity = MyProfileActivity.this;
                // The field shows the label; the profile stores the one-letter code onResume reads.
                final String[] genders = { activity.getString(R.string.profile_sex_male), activity.getString(R.string.profile_sex_female) };
                // The popup is anchored to a separate gender anchor view, not to the clicked
                // field.
                PopupMenu sexPopup = new PopupMenu(activity, activity.findViewById(R.id.gender_anchor));
                sexPopup.getMenuInflater().inflate(R.menu.gender_popup, sexPopup.getMenu());
                sexPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (profileEditor == null) {
						    setSaveVisible(true);
                            profileEditor = profileInfo.edit();
                        }
                        String sex;
                        switch (item.getItemId()) {
                            case R.id.male:
                                sex = genders[0];
                                break;

                            case R.id.female:
                                sex = genders[1];
                                break;

                            default:
                                // Items other than male and female are reported as unhandled and
                                // change nothing, though the editor may already have been created
                                // above.
                                return false;
                        }
                        // The comparison is by reference, which holds because sex was taken from
                        // the array itself. For example, choosing the female item stores "F" and
                        // writes the localized female label into the field.
                        profileEditor.setSex(sex == genders[0] ? "M" : "F");
                        genderField.setText(sex);
                        return true;
                    }
                });
                sexPopup.show();
			}
		});
		birthdayField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final Dialog dialog = new Dialog(MyProfileActivity.this);
				dialog.setContentView(R.layout.dialog_pick_date);
				dialog.setTitle(R.string.profile_birthday);
				final DatePicker picker = (DatePicker)dialog.findViewById(R.id.date_picker);
				Button cancel = (Button)dialog.findViewById(R.id.cancel);
				Button setDate = (Button)dialog.findViewById(R.id.set_date);
				dialog.show();
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialog.dismiss();
					}
				});
				setDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// futureDate is the current moment, so any date after now is refused.
						Calendar cal = Calendar.getInstance();
						Date futureDate = cal.getTime();
						// Calendar months count from zero, so month index 1 here is the second
						// month; the time of day stays that of now.
						cal.set(1900, 1, 1);
						Date pastDate = cal.getTime();
						// DatePicker months also count from zero, matching Calendar.set. For
						// example, picking 5 March 1990 lands inside the range and is stored and
						// shown as "05/03/1990".
						cal.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
						Date pickedDate = cal.getTime();
						// An out-of-range date closes the dialog with a toast and leaves the
						// editor untouched.
						if(pickedDate.after(futureDate) || pickedDate.before(pastDate)){
							dialog.dismiss();
							Toast.makeText(MyProfileActivity.this, R.string.profile_wrong_date, Toast.LENGTH_SHORT).show();
						}else{
							if (profileEditor == null) {
								setSaveVisible(true);
	                            profileEditor = profileInfo.edit();
	                        }
							DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
							profileEditor.setBirthday(pickedDate);
							birthdayField.setText(formatter.format(pickedDate));
							dialog.dismiss();
						}
					}
				});
			}
		});
		cityField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			}
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}
			@Override
			public void afterTextChanged(final Editable s) {
				if (profileEditor == null) {
					setSaveVisible(true);
                    profileEditor = profileInfo.edit();
                }
                profileEditor.setCity(cityField.getText().toString());
			}
		});
		// Clicking the country field does nothing; its text is filled from UserProfileManager in
		// onResume.
		countryField.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
			}
		});
		// Setup ends with no pending edit and Save hidden.
		profileEditor = null;
		setSaveVisible(false);
	}

	@SuppressLint("RestrictedApi")
	private void setSaveVisible(boolean visible) {
		saveVisible = visible;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_profile, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.save) {
			setSaveVisible(false);
			// Save always hides the button. It uploads and closes the screen only when an editor
			// holds changes; otherwise the activity stays open.
			if (profileInfo != null && profileEditor != null) {
				profileEditor.upload(this);
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after each invalidateOptionsMenu call and applies the current saveVisible flag to
		// the Save item.
		MenuItem item = menu.findItem(R.id.save);
		item.setVisible(saveVisible);
		return true;
	}

	@Override
	public void onBackPressed() {
		FragmentManager fragMan = getSupportFragmentManager();
		Fragment f = fragMan.findFragmentByTag(ChangeNumberFragment.class.getSimpleName());
		// With no change-number fragment added under its tag, back behaves as usual.
		if (f == null) {
			super.onBackPressed();
		}
		else {
			// While the change-number fragment is present, back restores its saved country code instead of leaving
			if (f.isAdded() && f.isVisible()) {
				((ChangeNumberFragment)f).applySavedCountryCode();
			}
		}
	}

	final void showProgressDialog() {
		// Any earlier dialog is dismissed first, so at most one is on screen.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(MyProfileActivity.this,
				getText(R.string.profile_progress_title),
				getText(R.string.profile_progress_message));
		// Back can cancel the dialog but touches outside cannot; cancelling shows a toast and
		// finishes the activity.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				Logger.logCall();
				Toast.makeText(MyProfileActivity.this, getString(R.string.profile_data_canceled), Toast.LENGTH_LONG).show();
				finish();
			}
		});
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(final DialogInterface dialog) {
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unregisterListener in onPause.
		presenceIndicator.registerListener();
		Account2 settings = VippieApplication.getSettings();
		String status;
		status = UserProfileManager.getInstance().getPresenceText();
		statusField.setText(status);
		String sex = UserProfileManager.getInstance().getSex();
		// The stored codes "M" and "F" become labels, and any other code clears the field; getSex
		// must not return null here.
		genderField.setText((sex.equals("M") ?
				"Male" : sex.equals("F") ?
						"Female" : null));
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		// The birthday is shown in the same dd/MM/yyyy pattern the date picker writes; getBirthday
		// must return a date.
		birthdayField.setText(formatter.format(UserProfileManager
				.getInstance().getBirthday()));
		// Fields are refilled only while there are no unsaved edits. The editor created by the
		// watchers during the refill holds no user edit and is dropped.
		if (profileEditor == null) {
			firstNameField.setText(UserProfileManager.getInstance()
					.getFirstName());
			lastNameField.setText(UserProfileManager.getInstance()
					.getLastName());
			cityField.setText(UserProfileManager.getInstance().getCity());
			profileEditor = null;
			setSaveVisible(false);
		}
		// The country and status are refilled on every resume whether or not edits are pending.
		countryField.setText(UserProfileManager.getInstance()
				.getCountryIso());
		// The stored number is kept without a plus sign, which setYourNumber adds; an empty or
		// null number leaves the field as it is.
		String yourNumber = settings.getPhoneNumber();
		if (!TextUtils.isEmpty(yourNumber)) {
			this.setYourNumber(yourNumber);
		}
		// A zero timestamp means no avatar is known yet. In that case the callback is registered
		// so the view is redrawn once refreshMyProfileAvatar completes.
		if (UserProfileManager.getInstance().getAvatarTimestamp() != 0l) {
			updateAvatarView();
		}
		else {
			AvatarManager.getInstance()
					.listeners.add(avatarCallback);
			AvatarManager.getInstance()
					.refreshMyProfileAvatar();
		}
	}

	/**
	 * For example, "48123456789" is shown as "+48123456789", and an empty string clears the field.
	 * The argument must not be null.
	 */
	final void setYourNumber(final String yourNumber) {
		if (yourNumber.length() == 0) {
			yourNumberField.setText("");
			this.logPhoneText();
		}
		else {
			yourNumberField.setText("+" + yourNumber);
		}
	}

	/**
	 * The path can be null when no avatar is stored; it is passed to the loader as is, together
	 * with the message_me string.
	 */
	final void updateAvatarView() {
		String pathAvatar = AvatarManager.getInstance()
				.getMyProfileAvatarPath();
		AppImageLoader.getInstance().displayAvatar(pathAvatar, avatarView, getString(R.string.message_me));
	}

	/**
	 * Removing the click listener and focus keeps the accepted id from being edited or rechecked
	 * for the rest of this screen's life.
	 */
	final void lockVippieId() {
		vippieIdField.setOnClickListener(null);
		vippieIdField.setFocusable(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logCall();
		// Matches the add in onResume, so AvatarManager holds no reference to this paused screen.
		AvatarManager.getInstance().listeners.remove(avatarCallback);
		presenceIndicator.unregisterListener();
	}
	
	@Override
	protected void onStop() {
		// Dismissed here and set to null, so the loading callbacks skip it until
		// showProgressDialog runs again.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		Logger.logCall();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, and a DID result needs no further handling
		// here.
		if(resultCode == RESULT_OK){
		switch (requestCode) {
		case REQUEST_DID_PICK:
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	@Override
	public final void onAvatarChanged() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateAvatarView();
			}
		});
	}
	// Keeps removing the sync account until none is left
	private static final class AccountRemovalCallback implements AccountManagerCallback<Boolean> {
		/**
		 * Held so that each finished removal can create the next callback with the same activity.
		 */
		final MyProfileActivity ctx;
		AccountRemovalCallback(final MyProfileActivity context) {
			ctx = context;
		}
		@Override
		public void run(final AccountManagerFuture<Boolean> future) {
			// Each finished removal first resets the stored account data, then looks for another
			// account. While one is found, it cancels contact sync, logs out and removes that
			// account with a new callback. The chain ends when getAccount returns null.
			VippieApplication.resetAccountData(ctx);
			AccountManager am = AccountManager.get(ctx);
			Account rawUser = AccountAuthenticator.getAccount(ctx);
			if(rawUser != null) {
				ContentResolver.cancelSync(rawUser, ContactsContract.AUTHORITY);
				VippieApplication.logout();
				am.removeAccount(rawUser, new AccountRemovalCallback(ctx), null);
			}
		}
	}
	@Override
	public final void onSuccess() {
		VippieApplication.markPendingLaunch();
		handler.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		});
	}
	@Override
	public final void onStep(int step) {
	}
	@Override
	public final void onFailure() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MyProfileActivity.this, R.string.settings_logout_abort_msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Created together with the activity, so it runs messages on the looper of the thread that
	 * built it; it also serves the avatar redraw posts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message message) {
			switch (message.what) {
			// Code 1 removes the current sync account if one exists. AccountRemovalCallback then
			// repeats the removal until no account is left.
			case 1:
				final AccountManager am = AccountManager.get(MyProfileActivity.this);
				final Account rawUser = AccountAuthenticator.getAccount(MyProfileActivity.this);
				if(rawUser != null) {
					ContentResolver.cancelSync(rawUser, ContactsContract.AUTHORITY);
					VippieApplication.logout();
					am.removeAccount(rawUser, new AccountRemovalCallback(MyProfileActivity.this), null);
				}
				break;
			// Codes -1, 410 and 409 each show one error toast; any other code is ignored.
			case -1:
				showToast(String.format(getString(R.string.profile_error_id_error), getString(R.string.app_name)));
				break;
			case 410:
				showToast(getString(R.string.profile_error_email_wrong));
				break;
			case 409:
				showToast(getString(R.string.profile_error_email_used));
				break;
			default:
				break;
			}
		}
	};
	private void logPhoneText() {
		new StringBuilder().append("xxx mPhone.getText()").append(yourNumberField.getText());
		Logger.logCall();
	}
	@Override
	public final void onNumberChanged(final String phoneNumber) {
		setYourNumber(phoneNumber);
	}
	@Override
	public final String getScreenTitle() {
		return getString(R.string.more_my_profile);
	}
}
