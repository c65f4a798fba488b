/*
 * Runs the screen for one or more SIP/WebRTC voice and video calls. onCreate checks permissions,
 * builds the audio and proximity-screen managers, creates a call from the launch intent through
 * the SIP controller (callClient), and attaches the call-controls fragment. The WebRTC client
 * (peerManager) is only created once the GL renderer's EGL context is ready. A call config that
 * arrives earlier is kept in roomConnection and replayed from that callback. Callbacks from the
 * controller and the peer client are moved onto the UI thread before they touch views or
 * fragments. endCall releases every receiver, observer and manager, sets the activity result and
 * finishes; static helpers build the intents that start this screen.
 */
package unique.packagename.calling;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import betlic.fortis.yungo.R;

import com.jalvatra.calling.CallConfig;
import com.jalvatra.calling.CallEventListener;
import com.jalvatra.calling.ConferenceCall;
import com.jalvatra.calling.RtcCallController;
import com.jalvatra.calling.SipCall;
import com.jalvatra.calling.SipRTCClient;
import com.jalvatra.contacts.Contact;
import com.jalvatra.contacts.Phone;
import com.jalvatra.sip.ISipCall;
import com.jalvatra.sip.SipFormattedUri;
import com.jalvatra.sip.SipUri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SessionDescriptionParser;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

import unique.packagename.BaseActivity;
import unique.packagename.VippieApplication;
import unique.packagename.contacts.ContactMode;
import unique.packagename.contacts.ContactPhonesFragment;
import unique.packagename.contacts.ContactSourceHolder;
import unique.packagename.contacts.provider.ContactOperations;
import unique.packagename.contacts.view.ContactIdPickListener;
import unique.packagename.contacts.view.ContactPickMode;
import unique.packagename.contacts.view.ContactUriPickListener;
import unique.packagename.contacts.view.ContactsListFragment;
import unique.packagename.dialer.SimpleWebView;
import unique.packagename.events.EventsContract;
import unique.packagename.events.data.GroupChatNotificationEventData;
import unique.packagename.events.data.thread.params.GroupChatMemberData;
import unique.packagename.features.profile.ProfileInfo;
import unique.packagename.features.profile.UserProfileManager;
import unique.packagename.http.HttpActionResponse;
import unique.packagename.http.HttpActionTask;
import unique.packagename.messages.MessagesFragmentActivity;
import unique.packagename.messages.groupchat.actions.AddGroup;
import unique.packagename.notification.NotificationHelper;
import unique.packagename.sip.ParkingSipCall;
import unique.packagename.util.network.ConnectionListener;
import unique.packagename.util.network.NetworkConnectionMonitor;

/**
 * Implements the controller, peer-client, call-host and contact-picker callback interfaces, so
 * each of those components reports back here. Subclasses can override getLayoutId,
 * showCallFragment, isCallRestorable and updateScreenState.
 */
public class CallActivity extends BaseActivity
	implements CallListener,
	CallEventListener, CallHost, ContactIdPickListener, ContactUriPickListener
{
	@SuppressWarnings("unchecked")
	private static Class<? extends CallActivity> activityClass;

	static final String TAG = CallActivity.class.getSimpleName();

	/**
	 * Checked one by one in onCreate; the first one not granted finishes the activity with
	 * RESULT_CANCELED before any call or manager is created.
	 */
	private static final String[] requiredPermissions =
		new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO,
			Manifest.permission.INTERNET};

	/**
	 * True between onStart and onStop, and cleared by endCall and onDestroy. showMessage uses it
	 * to choose between ending at once and showing an error dialog.
	 */
	static boolean inCall;

	// Messages handled by uiHandler.
	static final int MSG_CLEAR_UI = 1;
	/**
	 * Posted 3000 ms after the connectivity monitor reports the network is up again.
	 */
	static final int MSG_CONNECTION_RESTORED = 3;
	/**
	 * Posted 60000 ms after a new incoming or push call is created from an intent, and removed in
	 * onVideoEnabledChanged once the call connects.
	 */
	static final int MSG_CALL_AUTO_CANCELED = 4;

	/**
	 * Handler for the MSG_ constants; showControls also uses MSG_CLEAR_UI through it as a
	 * restartable hide timer.
	 */
	CallMessageHandler uiHandler = new CallMessageHandler(this);

	/**
	 * Null until the EGL-ready callback in onCreate creates it, and null again after endCall; most
	 * methods check for null before they use it.
	 */
	protected PeerConnectionClient peerManager = null;

	/**
	 * Must be assigned by showCallFragment before onCreate sets its arguments and adds it to the
	 * container.
	 */
	protected CallBarBaseFragment callFragment;

	/**
	 * Set only after a conference group is created successfully, and launched from finish().
	 */
	GroupChatStarter backgroundTask;

	AppRTCAudioManager audioManager = null;

	ScreenManager screenManager = null;

	// View which renders streaming video.
	private GLSurfaceView videoView;

	/**
	 * Starts as SCALE_ASPECT_FILL; getScalingType flips it between FILL and FIT.
	 */
	private RendererCommon.ScalingType scalingType;

	/**
	 * Created in onCreate before the first call is built, because createCallFromIntent and
	 * createSipCall add calls to it; endCall shuts it down and clears it.
	 */
	RtcCallController callClient;

	//TextView for remote video when remote video track is not enabled in audio only mode

	private TextView infoView;
	/**
	 * Becomes true the first time remote video is enabled. After that, losing remote video shows
	 * the paused text in infoView instead of leaving the screen blank.
	 */
	private boolean remotePaused = false;

	VideoRenderer.Callbacks localRenderer;
	VideoRenderer.Callbacks remoteRenderer;

	/**
	 * Set true in onVideoEnabledChanged; endCall reports RESULT_OK only when this is true and
	 * errorOccurred is false.
	 */
	boolean connected;
	/**
	 * Set by the first call to showMessage; later messages are ignored while it is true.
	 */
	boolean errorOccurred;
	/**
	 * Last config received. Kept so that the EGL-ready callback can create the peer connection if
	 * the config came first.
	 */
	CallConfig roomConnection;
	/**
	 * Set first thing in endCall. If the peer factory is created after that, the EGL callback sees
	 * the flag and ends the call at once.
	 */
	boolean finishing = false;

	/**
	 * Start of the call setup, used only to compute the setup delays logged in milliseconds.
	 */
	long callStartTime = 0l;

	/**
	 * Registered only for push calls (call type 2), once per activity, and unregistered in
	 * endCall.
	 */
	private BroadcastReceiver pushCancelReceiver = null;

	private ContentObserver chatObserver = null;
	private BroadcastReceiver phoneStateReceiver = null;

	/**
	 * Video flags saved by updateVideoViews when store is true, that is from onCallConnected. Taps
	 * on the video, scaling changes and hold handling read them back.
	 */
	boolean videoLocalEnabled = false;

	boolean videoRemoteEnabled = false;

	// Brightness restored when the proximity sensor releases the screen
	private float savedScreenBrightness;

	@Override
	public void onBackPressed()
	{
		// The end-call confirmation only appears when no picker fragment is on the back stack and
		// a peer connection exists; otherwise Back pops the picker or leaves the screen normally.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0 &&
			peerManager != null && peerManager.hasConnections())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.call_end_dialog_title);
			builder.setMessage(getString(R.string.call_end_dialog_msg));
			builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					endCall();
				}
			});
			builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	/**
	 * Cancelled in onDestroy so a pending toast does not outlive the screen.
	 */
	private Toast toast;

	private ConnectionListener connectivityListener =
			new ConnectionListener()
			{
				@Override
				public void onConnectionChanged(boolean isConnectionUp, Context context)
				{
					// Only the up transition is handled, and the restore message goes out 3 s
					// later, after the link has had time to settle.
					if (isConnectionUp)
					{
						uiHandler.sendEmptyMessageDelayed(MSG_CONNECTION_RESTORED,
								3000);
					}
				}
			};

	/**
	 * Started at the end of onCreate and stopped and cleared in onDestroy.
	 */
	private NetworkConnectionMonitor connectivityMonitor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Replaces the default handler for every thread in the process, not only this activity's
		// thread.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		activityClass = (Class<? extends CallActivity>) getClass();

		int layoutId = getLayoutId();

		setContentView(layoutId);

		setupToolbar();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
			WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The 500 ms timeout releases the lock on its own. With the window flags below, it wakes
		// the device and shows the call over the lock screen.
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK |
					PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
		wakeLock.acquire(500);

		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Reset at every creation, so a recreated activity starts disconnected with no stored
		// config.
		this.connected = false;
		roomConnection = null;
		scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

		videoView = (GLSurfaceView)findViewById(R.id.glview_call);
		infoView = (TextView)findViewById(R.id.info);

		// Create video renderers.
		if (videoView != null)
		{
			// Runs when the GL surface has its EGL context. It switches to the UI thread, creates
			// the peer factory once, and replays a config that arrived earlier. If endCall already
			// ran, it tears down right away instead.
			VideoRendererGui.setView(videoView, new Runnable()
			{
				@Override
				public void run()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (peerManager == null)
							{
								long delta = System.currentTimeMillis() - callStartTime;
								new StringBuilder("Creating peer connection factory, delay=").append(delta).append("ms");

								peerManager = PeerConnectionClient.getInstance();

								peerManager.createPeerConnectionFactory(
									CallActivity.this, CallActivity.this);

								if (finishing)
								{
									endCall();
									return;
								}
							}

							if (roomConnection != null)
							{
								Log.w(TAG, "EGL context is ready after room connection.");
								onCallConfigReceivedInternal(roomConnection);
							}
						}
					});
				}
			});

			// Both renderers start at the full 0..100 percent area; updateRemoteVideoLayout later
			// resizes them. The last argument is the mirror flag, false for local and true for
			// remote.
			localRenderer = VideoRendererGui.create(0, 0, 100, 100, scalingType, false);
			VideoRendererGui.setRendererEvents(localRenderer, new VideoStartListener(this, false));

			remoteRenderer = VideoRendererGui.create(0, 0, 100, 100, scalingType, true);
			VideoRendererGui.setRendererEvents(remoteRenderer, new VideoStartListener(this, true));

			// Show call controls on view click.
			videoView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Taps only show the controls during a video call, and they hide again after 3
					// s; on an audio call the controls stay as they are.
					if (videoLocalEnabled || videoRemoteEnabled)
					{
						showControls(true, true);
					}
				}
			});
		}

		// Any single missing permission aborts the call setup.
		for (String permission : requiredPermissions)
		{
			if (checkCallingOrSelfPermission(permission) !=
				PackageManager.PERMISSION_GRANTED)
			{
				new StringBuilder("Permission ").append(permission).append(" is not granted");
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}

		Intent intent = getIntent();

		// Both default to false when the extras are missing; either one being true starts the
		// audio manager in speaker mode below.
		boolean videoCall = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);
		boolean speakerOn = intent.getBooleanExtra("EXTRA_CALL_SPEAKER", false);

		// Conference changes reach the fragment only while it is attached; otherwise they are
		// dropped.
		audioManager = AppRTCAudioManager.create(this,
			new ConferenceStateListener()
			{
				@Override
				public void onConferenceChanged(boolean isConference)
				{
					if (callFragment != null && callFragment.isAdded())
					{
						callFragment.onSpeakerChanged(isConference);
					}
				}
			}
		);

		// The proximity sensor drives updateScreenState through this callback.
		screenManager = ScreenManager.create(this, new Runnable()
		{
			@Override
			public void run()
			{
				updateScreenState();
			}
		});

		// Audio is started early only for call type 1, the type createCallIntent always sets;
		// other types start audio in onVideoEnabledChanged when the call connects.
		int callType = intent.getIntExtra("EXTRA_CALL_TYPE", 1);
		if (1 == callType)
		{
			audioManager.start(this, videoCall || speakerOn);
		}

		callClient = new SipRTCClient(this, this);

		callStartTime = System.currentTimeMillis();
		// Returns null for a duplicate incoming or push call, or when the controller refuses the
		// call; showCallFragment receives that null as is.
		ISipCall call = createCallFromIntent(intent, true);

		showCallFragment(call);

		// Registered once and unregistered in endCall. The true argument also watches descendant
		// URIs of the group-chat notification table.
		if (chatObserver == null)
		{
			chatObserver = new GroupChatUriObserver(this, new Handler());
			getContentResolver().registerContentObserver(EventsContract.GroupChatNotification
				.CONTENT_URI, true, chatObserver);
		}

		if (phoneStateReceiver == null)
		{
			phoneStateReceiver = new PhoneStateReceiver(this);
			// The concatenated action is android.intent.action.PHONE_STATE, the platform broadcast
			// for telephony call state.
			registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action" +
				".PHONE_STATE"));
		}

		{
			// Send intent arguments to the call fragment.
			Bundle args = intent.getExtras();

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			// Adds the intent extras to any arguments newInstance already set; on equal keys
			// putAll keeps the intent's value.
			if (callFragment.getArguments() == null)
			{
				callFragment.setArguments(args);
			}
			else
			{
				callFragment.getArguments().putAll(args);
			}

			transaction.add(R.id.call_fragment_container, callFragment, "calling.mainFragment");
			transaction.commit();

			// A picker pushed by addCall or onContactIdPicked disables the proximity handling and
			// shows the toolbar. When the back stack empties again, the proximity handling returns
			// and the toolbar is hidden.
			getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
			{
				@Override
				public void onBackStackChanged()
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							final int count = getSupportFragmentManager().getBackStackEntryCount();
							if (count > 0)
							{
								screenManager.disable();
								getSupportActionBar().show();
							}
							else
							{
								screenManager.enable();
								getSupportActionBar().hide();
							}
						}
					});
				}
			});
		}

		connectivityMonitor = new NetworkConnectionMonitor(this);
		connectivityMonitor.start();
		connectivityMonitor.addListener(connectivityListener);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				screenManager.enable();
			}
		});

	}

	/**
	 * Subclasses can supply another layout, but it must keep the ids looked up in onCreate and in
	 * the fragment transactions.
	 */
	protected int getLayoutId()
	{
		return R.layout.activity_call;
	}

	/**
	 * An override must assign callFragment, because onCreate uses it straight after this call.
	 */
	protected void showCallFragment(ISipCall call)
	{
		callFragment = CallFragment.newInstance(call);
	}

	/**
	 * Final and empty so the base class's own action bar setup never runs.
	 */
	@Override
	protected final void setupActionBar()
	{
		// the toolbar is set up in setupToolbar()
	}

	/**
	 * The toolbar stays hidden until a picker fragment is pushed onto the back stack.
	 */
	protected void setupToolbar()
	{
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
	}

	/**
	 * Pauses GL rendering and stats polling while the screen is not visible; onStart reverses each
	 * of these steps.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		if (videoView != null)
		{
			videoView.onPause();
		}
		inCall = false;
		if (peerManager != null)
		{
			peerManager.setStatsPolling(false);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (videoView != null)
		{
			videoView.onResume();
		}

		inCall = true;

		if (peerManager != null)
		{
			peerManager.setStatsPolling(true);
		}
	}

	/**
	 * endCall runs first so that the peer factory is disposed before the renderer GUI. Its
	 * finish() call is skipped when the activity is already finishing.
	 */
	@Override
	protected void onDestroy()
	{
		endCall();

		if (toast != null)
		{
			toast.cancel();
		}

		inCall = false;
		activityClass = null;

		VideoRendererGui.dispose();

		if (connectivityMonitor != null)
		{
			connectivityMonitor.stop();
			connectivityMonitor = null;
		}

		super.onDestroy();
	}

	@Override
	public String getScreenTitle()
	{
		// An empty title leaves the hidden toolbar blank when it is shown.
		return "";
	}

	/**
	 * Routed through handleCallError, so with two peer connections only this call's connection is
	 * dropped and the screen stays open.
	 */
	@Override
	public final void endCall(int callId)
	{
		handleCallError(callId);
	}

	/**
	 * After the connection for callId is dropped or the call ends, onCallsRemoved is handed to
	 * peerManager.postTask under the "CALL_DISCONNECT" name so that the remaining connection is
	 * rearranged afterwards.
	 */
	@Override
	public final void selectCall(final int callId)
	{
		handleCallError(callId);
		if (peerManager != null)
		{
			peerManager.postTask("CALL_DISCONNECT", new Runnable()
			{
				@Override
				public void run()
				{
					onCallsRemoved();
				}
			});
		}
	}

	/**
	 * Toggles the current call's local hold and returns the new state. If the controller reports
	 * the call on hold, it releases the hold and returns false; otherwise it holds the call and
	 * returns true. With no peer manager it returns false and changes nothing.
	 */
	@Override
	public final boolean isOnHold()
	{
		boolean result = false;

		if (peerManager != null)
		{
			int callId = peerManager.getCallId();

			if (callClient.isCallOnHold(callId))
			{
				peerManager.setLocalHold(false);
			}
			else
			{
				peerManager.setLocalHold(true);
				result = true;
			}
		}

		return result;
	}

	@Override
	public final void switchCamera()
	{
		if (peerManager != null)
		{
			peerManager.switchCamera();
		}
	}

	/**
	 * Each call flips the mode, FILL to FIT or FIT to FILL, re-lays out the renderers with the
	 * stored video flags, and returns the new mode.
	 */
	@Override
	public final RendererCommon.ScalingType getScalingType()
	{
		if (RendererCommon.ScalingType.SCALE_ASPECT_FILL.equals(scalingType))
		{
			scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
		}
		else
		{
			scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
		}

		updateRemoteVideoLayout(videoLocalEnabled, videoRemoteEnabled);
		return scalingType;
	}

	/**
	 * Does nothing until the call is connected, the fragment is attached and a peer manager
	 * exists. withDelay restarts a 3 s MSG_CLEAR_UI timer, while false cancels any pending hide.
	 */
	void showControls(boolean show, boolean withDelay)
	{
		if (connected&& callFragment != null && callFragment.isAdded() && peerManager != null)
		{
			if (withDelay)
			{
				uiHandler.removeMessages(MSG_CLEAR_UI);
				uiHandler.sendEmptyMessageDelayed(MSG_CLEAR_UI, 3000);
			}
			else
			{
				uiHandler.removeMessages(MSG_CLEAR_UI);
			}

			// show equals isHidden only when the visibility would actually change, so no empty
			// transaction is committed.
			if (show == callFragment.isHidden()) // state changes
			{
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (show)
				{
					ft.show(callFragment);
				}
				else
				{
					ft.hide(callFragment);
				}

				// Allows state loss because this can run from the handler or a tap after the
				// activity has saved its state.
				ft.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Positions are percentages of the GL view. With both videos, local fills 0,0,100,100 and
	 * remote sits at 2,2 with size 25x25, always FIT. With local only, local is sized 0x0 and
	 * remote fills the view. With no local video, local fills the view and remote is 0x0. Returns
	 * early when finishing, because infoView and callFragment may already be gone.
	 */
	void updateRemoteVideoLayout(boolean localVideoEnabled, boolean remoteVideoEnabled)
	{
		if (isFinishing())
		{
			return;
		}

		if (remoteVideoEnabled)
		{
			remotePaused = true;
			if (infoView.getVisibility() != View.GONE)
			{
				infoView.setVisibility(View.GONE);
			}
		}
		else if (remotePaused)
		{
			String text = getString(R.string.remote_video_paused, callFragment.activeCallTitle);
			if (infoView.getVisibility() != View.VISIBLE)
			{
				infoView.setVisibility(View.VISIBLE);
			}
			infoView.setText(text);
		}

		if (localVideoEnabled && remoteVideoEnabled) // video call, with remote video (big screen,
		{
			// local video embedded)
			VideoRendererGui.update(localRenderer, 0, 0, 100, 100, scalingType, false);
			VideoRendererGui.update(remoteRenderer, 2, 2, 25, 25,
				RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
		}
		else if (localVideoEnabled) // video call, no remote video (only local)
		{
			VideoRendererGui.update(localRenderer, 0, 0, 0, 0, scalingType, false);
			VideoRendererGui.update(remoteRenderer, 0, 0, 100, 100, scalingType, true);
		}
		else // no local video
		{
			VideoRendererGui.update(localRenderer, 0, 0, 100, 100, scalingType, false);
			VideoRendererGui.update(remoteRenderer, 0, 0, 0, 0,
				RendererCommon.ScalingType.SCALE_ASPECT_FIT, true);
		}
	}

	/**
	 * Subclasses return false to keep stats polling off after the call connects.
	 */
	protected boolean isCallRestorable()
	{
		return true;
	}

	/**
	 * Builds the call again from the original launch intent. newCall is false, so no auto-cancel
	 * timer is posted. It only runs while the peer manager exists.
	 */
	protected final void reconnectCall()
	{
		final PeerConnectionClient peerManager = this.peerManager;
		if (peerManager != null)
		{
			Intent intent = getIntent();
			createCallFromIntent(intent, false);
		}
	}

	/**
	 * When both a primary and a secondary connection exist, only the connection for callId is
	 * destroyed and the other call continues; in every other case, including no peer manager, the
	 * whole call ends.
	 */
	protected final void handleCallError(final int callId)
	{
		if (this.peerManager != null)
		{
			boolean schedule = peerManager.primaryConnection != null &&
				peerManager.secondaryConnection != null;
			if (schedule)
			{
				peerManager.destroyPeerConnection(callId);
			}
			else
			{
				endCall();
			}
		}
		else
		{
			endCall();
		}
	}

	protected final void resetConnection(final int callId)
	{
		if (this.peerManager != null)
		{
			peerManager.resetPeerConnection(callId);
		}
	}

	/**
	 * Asks the controller to end callId. createCallFromIntent uses this to reject an incoming call
	 * that duplicates an active one.
	 */
	@Override
	public final void onCallStarted(int callId)
	{
		if(callClient != null)
		{
			callClient.endCall(callId);
		}
	}

	@Override
	public void onCallHangup()
	{
		// Hangup may be reported off the UI thread, and endCall touches receivers and finishes the
		// activity, so it is moved to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				endCall();
			}
		});
	}

	public static boolean isInCall()
	{
		return inCall;
	}

	// Disconnect from remote resources, dispose of local resources, and exit.
	final void endCall()
	{
		finishing = true;

		inCall = false;

		if (callClient != null)
		{
			callClient.shutdown();
			callClient = null;
		}

		if (pushCancelReceiver != null)
		{
			unregisterReceiver(pushCancelReceiver);
			pushCancelReceiver = null;
		}

		if (chatObserver != null)
		{
			getContentResolver().unregisterContentObserver(chatObserver);
			chatObserver = null;
		}

		if (phoneStateReceiver != null)
		{
			unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}

		if (peerManager != null)
		{
			peerManager.disposePeerConnectionFactory();

			peerManager = null;
		}

		if (audioManager != null)
		{
			audioManager.close(this);

			audioManager = null;
		}

		if (screenManager != null)
		{
			screenManager.disable();
			screenManager = null;
		}

		// RESULT_OK only when the call connected and no error was shown; a call that never
		// connected ends as RESULT_CANCELED.
		if (connected && !errorOccurred)
		{
			setResult(RESULT_OK);
		}
		else
		{
			setResult(RESULT_CANCELED);
		}

		if (!isFinishing())
		{
			finish();
		}
	}

	@Override
	public final void onCallConfigReceived(final CallConfig config)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				onCallConfigReceivedInternal(config);
			}
		});
	}

	/**
	 * The config is always stored before the null check, so an early config is replayed by the
	 * EGL-ready callback. With audioEnabled, a local offer is created; otherwise the config's
	 * parsed remote SDP is applied when there is one.
	 */
	private void onCallConfigReceivedInternal(final CallConfig config)
	{
		long delta = System.currentTimeMillis() - callStartTime;

		roomConnection = config;
		final PeerConnectionClient peerManager = CallActivity.this.peerManager;
		if (peerManager == null)
		{
			Log.w(TAG, "Room is connected, but EGL context is not ready yet.");
			return;
		}

		new StringBuilder("Creating peer connection, delay=").append(delta).append("ms");
		peerManager.createPeerConnection(VideoRendererGui.getEGLContext(),
			remoteRenderer, localRenderer, config.videoWidth, config.videoEnabled,
			config.iceServers);

		if (config.audioEnabled)
		{
			peerManager.createOffer(true, false);
		}
		else
		{
			if (config.sdpParser != null)
			{
				peerManager.setRemoteDescription(
					config.videoHeight, config.sdpParser, false);
			}
		}
	}

	/**
	 * Returns false when there is no peer manager. For a re-offer (type OFFER) it first marks the
	 * existing connection for callId as UPDATE and returns false if none exists. Any other SDP
	 * type is applied directly.
	 */
	@Override
	public final boolean handleSdpAnswer(int callId, SessionDescriptionParser sdpParser)
	{
		if (this.peerManager == null)
		{
			Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
			return false;
		}

		if (SessionDescription.Type.OFFER.equals(sdpParser.getType()))
		{
			PeerConnection.CallState callState = PeerConnection.CallState.UPDATE;

			new StringBuilder("PC set state:").append(callState).append(" for callId:").append(callId);

			boolean result = false;

			PeerConnection pc = peerManager.findConnection(callId);
			if (pc != null)
			{
				pc.setCallState(callState);
				result = true;
			}

			if (!result)
			{
				return false;
			}
		}

		this.peerManager.setRemoteDescription(callId, sdpParser, true);

		return true;
	}

	// Send local SDP to the other participant.
	@Override
	public final void onLocalDescriptionReady(final int callId, final PeerConnection.CallState callState,
											  final SessionDescription sessionDescription)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (callClient != null)
				{
					new StringBuilder("Sending ").append(sessionDescription.type)
							.append(", with sdp:\n").append(sessionDescription.description);

					callClient.setRemoteDescription(callId, sessionDescription);

					switch (callState)
					{
						case SENDING_OFFER:
							callClient.resumeCall(callId);
							break;
						case LOCAL_HOLD:
							callClient.toggleHold(callId);
							break;
						case SENDING_ANSWER:
							callClient.notifyLocalAnswerReady(callId);

							if (sessionDescription.description.contains("m=video"))
							{
								if (sessionDescription.description.contains("m=video 0"))
								{
									callClient.updateMediaState(callId, false);
								}
								else
								{
									callClient.updateMediaState(callId, true);
								}
							}
							else
							{
								callClient.updateMediaState(callId, false);
							}
							break;
						case SENDING_REINVITE:
							callClient.terminateCall(callId);
							break;
						default:
							break;
					}
				}
			}
		});
	}

	@Override
	public final void onSdpError()
	{
		if (callClient != null)
		{
			// Lets any controller threads that are waiting for an SDP continue after the peer
			// client fails to produce one.
			callClient.wakeSdpWaiters();
		}
	}

	/**
	 * Marks the call as connected even when the peer manager is gone or an error was shown; in
	 * those states it only logs and skips audio setup. Video calls route audio to the speaker and
	 * hide the controls; audio calls use the earpiece path. The 60 s auto-cancel is removed either
	 * way.
	 */
	@Override
	public void onVideoEnabledChanged(final boolean videoEnabled)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CallActivity.this.connected = true;

				long delta = System.currentTimeMillis() - callStartTime;

				Log.i(TAG, "Call connected: delay=" + delta + "ms");

				if (CallActivity.this.peerManager == null || errorOccurred)
				{
					Log.w(TAG, "Call is connected in closed or error state");
				}
				else
				{
					if (videoEnabled)
					{
						audioManager.start(CallActivity.this, true);

						setAudioMode(AppRTCAudioManager.AudioMode.ACTIVE, true, null);

						showControls(false, true);
					}
					else
					{
						audioManager.start(CallActivity.this, false);

						setAudioMode(AppRTCAudioManager.AudioMode.ACTIVE, true, null);
					}

					uiHandler.removeMessages(MSG_CALL_AUTO_CANCELED);
				}

				final PeerConnectionClient peerManager = CallActivity.this.peerManager;
				if(peerManager != null)
				{
					if (isCallRestorable())
					{
						// Stats polling restarts only for restorable calls, which is every call
						// unless a subclass says otherwise.
						peerManager.setStatsPolling(true);
					}
				}
			}
		});
	}

	@Override
	public final void showMessage(final String msg)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only the first message is handled. When the screen is not in the foreground the
				// call ends at once; otherwise a dialog that cannot be cancelled ends the call
				// when OK is pressed.
				if (!errorOccurred)
				{
					errorOccurred = true;

					if (!CallActivity.isInCall())
					{
						Log.e(TAG, "Critical error: " + msg);
						endCall();
					}
					else
					{
						Log.e(TAG, "Show dialog with error: " + msg);

						AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
						builder.setTitle(getText(R.string.channel_error_title))
								.setMessage(msg)
								.setCancelable(false)
								.setNeutralButton(R.string.button_ok,
										new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												dialog.cancel();
												endCall();
											}
										}
								);
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			}
		});
	}

	/**
	 * Builds a new peer connection with width 0 and video off, using the ICE servers from the
	 * stored config, creates an offer for callId, then applies the parsed remote SDP. Both
	 * peerManager and roomConnection must already be set.
	 */
	@Override
	public final void onSdpParsed(final int callId, final SessionDescriptionParser sdpParser)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				final PeerConnectionClient peerManager = CallActivity.this.peerManager;

				peerManager.createPeerConnection(VideoRendererGui.getEGLContext(),
					remoteRenderer, localRenderer, 0, false,
					roomConnection.iceServers);

				peerManager.createOffer(callId);

				handleSdpAnswer(callId, sdpParser);
			}
		});
	}

	@Override
	public final void onRemoteHoldChanged(int callId, boolean isOnHold)
	{
		// Forwards the remote hold state to the controller's acceptVideo for that call; nothing
		// happens after the controller is shut down.
		if(callClient != null)
			callClient.acceptVideo(callId, isOnHold);
	}

	@Override
	public final void answerCall(final int callId, final boolean video)
	{
		// Needs the peer manager to exist; the video flag is passed through to it.
		peerManager.acceptCall(callId, video);
	}

	@Override
	public final void onAudioStateChanged(int callId, boolean audioOffered)
	{
		// Forwards the flag to the controller as that call's local-video state.
		callClient.setLocalVideoEnabled(callId, audioOffered);
	}

	/**
	 * Acts only when the controller reports state 5 for the call: a true flag enables remote
	 * video, a false one turns local video off.
	 */
	@Override
	public final void onVideoStateChanged(final int callId, final boolean audioMuted)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				int state = callClient.getCallState(callId);
				if (state == 5)
				{
					if (audioMuted)
					{
						callClient.enableRemoteVideo(callId);
					}
					else
					{
						callClient.setLocalVideoEnabled(callId, false);
					}
				}
			}
		});
	}

	@Override
	public final void setMuted(boolean isMuted)
	{
		if (audioManager != null)
		{
			audioManager.setMicrophoneMute(isMuted);
		}
	}

	@Override
	public final boolean isMuted()
	{
		// With no audio manager the mic counts as muted and the speaker as off.
		return audioManager != null? audioManager.androidAudioManager.isMicrophoneMute(): true;
	}

	@Override
	public final boolean isSpeakerOn()
	{
		return audioManager != null? audioManager.androidAudioManager.isSpeakerphoneOn(): false;
	}

	/**
	 * Pushes a phone-number picker onto the back stack in the page container. pendingAction tells
	 * onUriPicked to add the chosen number as a new call.
	 */
	@Override
	public final void addCall()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = ContactsListFragment.newInstance(ContactPickMode.PICK_PHONE_NUMBER);
		transaction.add(R.id.page_fragment_container, fragment, "calling.extraContentFragment");
		transaction.addToBackStack(null);
		transaction.commit();
		pendingAction = "addPhone";
	}

	/**
	 * Replaces the contact list with that contact's phone list, also on the back stack, so Back
	 * returns to the list.
	 */
	@Override
	public final void onContactIdPicked(long contactId)
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		transaction
				.replace(R.id.page_fragment_container, ContactPhonesFragment.newInstance
						(ContactMode.PICK_PHONE_NUMBER, contactId), "calling.extraContentFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Either "addPhone" or "transferPhone", read by onUriPicked; it stays null until addCall sets
	 * it.
	 */
	private String pendingAction;

	/**
	 * Removes the picker found by its tag and hides the toolbar. For "addPhone", a new outgoing
	 * call (id -1, type 1) is created straight away if the current call is held; otherwise the
	 * current call is held first and the new call is placed in the LOCAL_HOLD task. For
	 * "transferPhone", the call id comes from the intent and must be 0 or more.
	 */
	@Override
	public final void onUriPicked(final SipUri uri, Contact contact)
	{
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				"calling.extraContentFragment");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.remove(fragment);
		transaction.commit();

		final ActionBar bar = getSupportActionBar();
		bar.hide();

		if (pendingAction.equals("addPhone"))
		{
			if (peerManager != null)
			{
				int callId = peerManager.getCallId();

				boolean onHold = callClient.isCallOnHold(callId);
				if (onHold)
				{
					createSipCall(-1, uri, null, 1, false);
				}
				else
				{
					peerManager.setLocalHold(true);
					peerManager.postTask(PeerConnection.CallState.LOCAL_HOLD.name(),
						new Runnable()
					{
						@Override
						public void run()
						{
							final RtcCallController callClient = CallActivity.this.callClient;

							if (callClient != null)
							{
								createSipCall(-1, uri, null, 1, false);
							}
						}
					});
				}
			}
		}
		else if (pendingAction.equals("transferPhone"))
		{
			final int callId = getIntent().getIntExtra("callIdForTransfer", -1);
			if (callId >= 0)
			{
				transferCallAndHold(callId, uri, true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Home goes through onBackPressed, so the end-call confirmation also applies there.
		switch (item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Plain transfer without swapping to the other connection afterwards.
	 */
	protected final void transferCall(final Integer callId, final SipUri uri)
	{
		transferCallAndHold(callId, uri, false);
	}

	/**
	 * A transfer needs the call held first. A held call is transferred at once; otherwise hold is
	 * requested and the transfer runs in the LOCAL_HOLD task. With swap, the call's peer
	 * connection is reset after the transfer.
	 */
	private void transferCallAndHold(final Integer callId, final SipUri uri, final boolean swap)
	{
		if (peerManager != null)
		{
			boolean onHold = callClient.isCallOnHold(callId);
			if (onHold)
			{
				callClient.transferCall(callId, uri);

				if (swap)
				{
					resetConnection(callId);
				}
			}
			else
			{
				peerManager.setLocalHold(true);
				peerManager.postTask(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable()
				{
					@Override
					public void run()
					{
						callClient.transferCall(callId, uri);

						if (swap)
						{
							resetConnection(callId);
						}
					}
				});
			}
		}
	}

	/**
	 * With both connections and no error, the current one is held and the two swap once held. When
	 * only the secondary is left, it is promoted to primary and its hold released. With an error
	 * nothing changes.
	 */
	@Override
	public final void onCallsRemoved()
	{
		if (this.peerManager != null)
		{
			if (peerManager.secondaryConnection != null &&
				peerManager.primaryConnection != null &&
				!peerManager.hasError)
			{
				peerManager.setLocalHold(true);

				peerManager.swapConnectionsWhenHeld();
			}
			else if (this.peerManager.primaryConnection == null &&
				!peerManager.hasError)
			{
				peerManager.swapConnections();
				peerManager.setLocalHold(false);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		new StringBuilder("onNewIntent intent:").append(intent);

		// Intents from tapping the call notification only bring the screen forward. Any other
		// intent adds a call, and only while the peer manager exists.
		if (intent != null && !intent.getBooleanExtra("calling.launch.from.notification", false))
		{
			if (peerManager != null)
			{
				createCallFromIntent(intent, false);
			}
		}
	}

	/**
	 * A call comes either from a contact-phone row given by MIME type and data URI, or from extras
	 * (type, URI, id, contact, video). A duplicate incoming or push call yields null. Type 2
	 * becomes a parked push call; every other type goes through createSipCall.
	 */
	private ISipCall createCallFromIntent(Intent intent, boolean newCall)
	{
		SipUri uri = null;

		int callType = 1;
		int callId = -1;

		Contact contact = null;
		boolean video = false;

		// A switch on a null String throws, so a missing type is replaced by the empty string and
		// falls through to the extras branch.
		if (intent.getType() == null)
		{
			intent.setType("");
		}

		switch (intent.getType())
		{
			case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out":
			case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video":
			case "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone":
			{
				// Only the first cursor row is used: column 0 is the contact id, and columns 2, 1,
				// 4 and 5 plus the outgoing flag build the Phone. With no row, uri and contact
				// stay null.
				final boolean out = "vnd.android.cursor.item/vnd.betlic.fortis.yungo.phone.out"
						.equals(intent.getType());
				final boolean videoMimeType = "vnd.android.cursor.item/vnd.betlic.fortis.yungo.video"
						.equals(intent.getType());
				Uri numberUri = intent.getData();
				Cursor cursor = getContentResolver().query(
						numberUri, ContactOperations.PROJECTION, null, null, null);
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						contact =
							ContactSourceHolder.contactSource.getContact(Long.valueOf(cursor.getLong(0)));

						uri = new Phone
								(cursor.getString(2),
										cursor.getString(1),
										cursor.getInt(4),
										cursor.getString(5),
										out);
					}

					cursor.close();
				}

				video = videoMimeType;
				break;
			}
			default:
			{
				callType = intent.getIntExtra("EXTRA_CALL_TYPE", 1);
				uri = intent.getParcelableExtra("EXTRA_CALL_URI");
				callId = intent.getIntExtra("EXTRA_CALL_ID", -1);
				contact = intent.getParcelableExtra("contact");
				video = intent.getBooleanExtra("EXTRA_CALL_VIDEO", false);

				// incoming call
				if (0 == callType)
				{
					// A duplicate incoming call is rejected through onCallStarted and no call is
					// returned. A fresh one starts the 60 s auto-cancel unless this is a
					// reconnect.
					if (isCallAlreadyActive(uri))
					{
						new StringBuilder("Incoming call with this number already exist. Reject call id:")
							.append(callId).append(" uri:").append(uri);

						onCallStarted(callId);

						return null;
					}
					else if (newCall)
					{
						uiHandler.sendEmptyMessageDelayed(
								MSG_CALL_AUTO_CANCELED, 60000);
					}
				}

				// incoming push call
				if (2 == callType)
				{
					// A duplicate push call is ignored without being rejected, unlike the type 0
					// case above.
					if (isCallAlreadyActive(uri))
					{
						new StringBuilder("Incoming push call with this number already exist id:")
							.append(callId).append(" uri:").append(uri);
						return null;
					}
					else if (newCall)
					{
						uiHandler.sendEmptyMessageDelayed(
								MSG_CALL_AUTO_CANCELED, 60000);
					}
				}

				break;
			}
		}

		new StringBuilder("createContentCallFromIntent new call id:").append(callId).append(" uri:")
			.append(uri).append(" callType:").append(callType);

		ISipCall call;
		if (2 == callType)
		{
			// Push calls skip createSipCall's permission check. The peer id is the display name,
			// or the user part when that is empty; a contact is looked up or created for it, and
			// the parked call goes straight to the controller.
			if (pushCancelReceiver == null)
			{
				pushCancelReceiver = new PushCancelReceiver(this);
				registerReceiver(pushCancelReceiver, new IntentFilter("push.on_call_canceled"));
			}

			String pushMessage = intent.getStringExtra("calling.push.header");

			String displayName = uri.displayName;
			String peerId = TextUtils.isEmpty(displayName)? uri.user: displayName;

			contact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(peerId, false);

			call = new ParkingSipCall(uri, contact, pushMessage, video);

			callClient.addCall(call);
		}
		else
		{
			call = createSipCall(callId, uri, contact, callType, video);
		}

		return call;
	}

	/**
	 * Without a controller, no call counts as a duplicate.
	 */
	private boolean isCallAlreadyActive(SipUri uri)
	{
		if (callClient != null)
		{
			return callClient.hasDuplicateCall(uri);
		}

		return false;
	}

	/**
	 * A conference transfer needs the current call held: if it already is, the transfer starts
	 * now; otherwise it starts in the LOCAL_HOLD task after hold is applied.
	 */
	@Override
	public final void mergeCalls()
	{
		int callId = peerManager.getCallId();

		boolean onHold = callClient.isCallOnHold(callId);
		if (onHold)
		{
			transferCallToConference();
		}
		else
		{
			peerManager.setLocalHold(true);
			peerManager.postTask(PeerConnection.CallState.LOCAL_HOLD.name(), new Runnable()
			{
				@Override
				public void run()
				{
					transferCallToConference();
				}
			});
		}
	}

	/**
	 * An active session gets audio focus unless the remote side holds it. Video shows the stored
	 * flags unless either side holds, in which case both are off; store is false, so the stored
	 * flags survive the hold. The fragment is told the combined hold state even when the session
	 * is inactive.
	 */
	@Override
	public final void onMediaStateChanged(final boolean sessionActive,
										  final int callId,
										  final boolean localHold,
										  final boolean remoteHold)
	{
		new StringBuilder("onSessionStateChanged callId:").append(callId).append(" sessionActive:")
			.append(sessionActive).append(" local hold:").append(localHold).append(" remote hold:")
			.append(remoteHold);

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean summaryHoldState = localHold || remoteHold;
				if (sessionActive)
				{
					setAudioMode(AppRTCAudioManager.AudioMode.ACTIVE, !remoteHold, null);

					if (!summaryHoldState)
					{
						updateVideoViews(videoLocalEnabled, videoRemoteEnabled, false);
					}
					else
					{
						updateVideoViews(false, false, false);
					}
				}

				if (callFragment != null &&
					callFragment.isAdded())
				{
					callFragment.onActiveCallChanged(sessionActive, callId, summaryHoldState);
				}
			}
		});
	}

	/**
	 * Members are the active non-external call URIs plus the user's own number as a waiting
	 * member, titled with the profile name. On an OK response, value 0 is the conference id and
	 * value 1 the conference number. The group is saved as state 3 and marked synced, a launcher
	 * is queued for finish(), and each external call is transferred to the conference prefix plus
	 * that number.
	 */
	final void transferCallToConference()
	{
		if (callClient == null)
		{
			Log.w(TAG, "PerformTransferingOnConference after disconnected call");
			return;
		}

		ProfileInfo profile = UserProfileManager.getInstance();

		final String chatTitle = profile.getFirstName() + " " + profile.getLastName();

		final Collection<GroupChatMemberData> contacts =
			toGroupMembers(callClient.getActiveCallUris());

		contacts.add(GroupChatMemberData.createWaiting
			(VippieApplication.getSettings().getPhoneNumber(), chatTitle, ""));

		AddGroup action = new AddGroup
			(getString(R.string.conference_title, chatTitle),
				GroupChatNotificationEventData.membersToJson(contacts).toString());

		new HttpActionTask(this)
		{
			@Override
			public void onResult(HttpActionResponse result)
			{
				if (!isFinishing())
				{
					if (result.getStatus() == HttpActionResponse.Status.OK)
					{
						// For example, a returned number "123" makes the transfer target user
						// "88881123", which createSipCall would treat as a conference call.
						final String confPhone = result.getValues()[1];

						GroupChatNotificationEventData data = GroupChatNotificationEventData
							.createNewGroup(confPhone,
								getString(R.string.conference_title, chatTitle), contacts);

						data.confId = result.getValues()[0];
						data.state = 3;

						data.markSynced(CallActivity.this);

						backgroundTask = new GroupChatLauncher(CallActivity.this, confPhone);

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// move external calls into the conference
								for (Map.Entry<SipUri, Integer> entry : callClient.getUriToCallIdMap().entrySet())
								{
									if (entry.getKey().external)
									{
										transferCall(entry.getValue(), new SipUri(
											"88881" + confPhone));
									}
								}
							}
						});
					}
				}
			}
		}.execute(action);
	}

	/**
	 * External URIs are left out because they join by transfer instead. Each remaining URI becomes
	 * a waiting member with its user and display name, and an empty list gives an empty result.
	 */
	private static Collection<GroupChatMemberData> toGroupMembers(List<SipUri> sipUris)
	{
		List<GroupChatMemberData> members = new ArrayList<>(sipUris.size());

		for (SipUri uri : sipUris)
		{
			if (!uri.external)
			{
				members.add(GroupChatMemberData.createWaiting(uri.user, uri.displayName, ""));
			}
		}

		return members;
	}

	/**
	 * External URIs skip the blocked-contact check and always start without video.
	 */
	static public void startCall(Context context, SipFormattedUri uri, boolean withVideo)
	{
		if (uri.external)
		{
			startCallAllowingBlocked(context, uri, null);
		}
		else
		{
			startCallIfNotBlocked(context, uri, null, withVideo);
		}
	}

	static public void startCallWithContact(Context context, SipFormattedUri uri, Contact contact,
											boolean withVideo)
	{
		if (uri.external)
		{
			startCallAllowingBlocked(context, uri, contact);
		}
		else
		{
			startCallIfNotBlocked(context, uri, contact, withVideo);
		}
	}

	/**
	 * Forces external to true, then builds an intent with video off whatever was asked.
	 */
	public static void startCallAllowingBlocked(Context context, SipFormattedUri uri,
												Contact contact)
	{
		uri.external = true;

		VippieApplication.getSettings();

		uri.external = true;

		Intent intent = createCallIntent(context, uri, contact, false);
		context.startActivity(intent);
	}

	/**
	 * When the contact's first non-temporary phone has verified set, a dialog is shown if a
	 * context exists and no call starts. A null contact or a contact without such a phone starts
	 * the call.
	 */
	public static void startCallIfNotBlocked(Context context, SipFormattedUri uri,
											 Contact contact, boolean withVideo)
	{
		boolean doNotStart = false;
		Phone phone;

		if (contact != null)
		{
			phone = contact.getFirstNonTemporaryPhone();
			if (phone != null && phone.verified)
			{
				if (context != null)
				{
					new AlertDialog.Builder(context)
							.setTitle(R.string.blocked_calls_title)
							.setMessage(context.getString(R.string.blocked_calls_body))
							.setPositiveButton(context.getString(R.string.button_ok),
									new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
							.show();
				}
				doNotStart = true;
			}
		}

		if (!doNotStart)
		{
			Intent intent = createCallIntent(context, uri, contact, withVideo);
			context.startActivity(intent);
		}
	}

	/**
	 * REORDER_TO_FRONT brings an existing call screen forward, where onNewIntent adds the call.
	 * The intent carries no MIME type and always type 1, so createCallFromIntent reads the extras
	 * branch.
	 */
	private static Intent createCallIntent(Context context, SipFormattedUri uri, Contact contact,
										   boolean withVideo)
	{
		Intent intent = new Intent(context, CallActivity.class);

		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		intent.putExtra("EXTRA_CALL_URI", uri);
		intent.putExtra("contact", contact);

		intent.putExtra("EXTRA_CALL_VIDEO", withVideo);

		intent.putExtra("EXTRA_CALL_TYPE", 1);

		return intent;
	}

	/**
	 * Near: brightness drops to 0.1, navigation is hidden, the fullscreen flag is set, the
	 * background turns black and the controls are hidden. Far: the saved brightness comes back,
	 * the background turns white and the controls are shown. The window's default brightness is
	 * -1, which is non-zero, so it is saved once and restored later as the system default.
	 */
	protected void updateScreenState()
	{
		WindowManager.LayoutParams attrs = getWindow().getAttributes();

		if(savedScreenBrightness == 0)
		{
			savedScreenBrightness = attrs.screenBrightness;
		}

		ScreenManager screenManager = this.screenManager;
		screenManager.refresh();
		if (screenManager.near)
		{
			attrs.screenBrightness = 0.1f;
			getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView()
				.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			videoView.setBackgroundResource(R.color.black);
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.hide(callFragment);
			transaction.commitAllowingStateLoss();
		}
		else
		{
			attrs.screenBrightness = savedScreenBrightness;
			videoView.setBackgroundResource(R.color.white);

			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.show(callFragment);
			transaction.commitAllowingStateLoss();
		}

		getWindow().setAttributes(attrs);
	}

	/**
	 * Any video shows controls on a 3 s timer, lays out the renderers, clears the background and
	 * turns proximity handling off. Audio only keeps the controls shown, sets a white background
	 * and turns proximity handling on. The flags are stored only when store is true.
	 */
	private void updateVideoViews(boolean videoLocalEnable, boolean videoRemoteEnable, boolean store)
	{
		new StringBuilder("updateVideoViewsToMediaDirections videoLocalEnable:").append(videoLocalEnable)
			.append(" videoRemoteEnable:").append(videoRemoteEnable).append(" storeStates: ").append(store);

		if (videoLocalEnable || videoRemoteEnable)
		{
			showControls(true, true);
			updateRemoteVideoLayout(videoLocalEnable, videoRemoteEnable);

			videoView.setBackgroundResource(0);
			screenManager.disable();
		}
		else
		{
			showControls(true, false);
			videoView.setBackgroundResource(R.color.white);
			screenManager.enable();
		}

		if (callFragment != null && callFragment.isAdded())
		{
			callFragment.onVideoStateChanged(videoLocalEnable, videoRemoteEnable);
		}

		if(store)
		{
			videoLocalEnabled = videoLocalEnable;
			videoRemoteEnabled = videoRemoteEnable;
		}
	}

	/**
	 * Returns null when the controller refuses the call. In that case a toast is shown, the audio
	 * manager is closed at once, and the screen manager is released and the activity finished on
	 * the UI thread. For a null contact, one is found or created from the display name, or the
	 * user part when that is empty.
	 */
	final ISipCall createSipCall(int callId, SipUri uri, Contact contact, int callType,
		boolean isVideoEnabled)
	{
		SipCall call = null;

		if (callClient.checkCallPermission(callId, callType))
		{
			Contact callContact;
			if (contact == null)
			{
				String displayName = uri.displayName;
				String peerId = TextUtils.isEmpty(displayName)? uri.user: displayName;
				callContact = ContactSourceHolder.contactSource.findContactByNumberOrCreate(peerId, false);
			}
			else
			{
				callContact = contact;
			}

			// numbers with the conference prefix are conference calls
			if (uri.user.startsWith("88881"))
			{
				call = new ConferenceCall(callId, uri, callContact, callType, isVideoEnabled);
			}
			else
			{
				call = new SipCall(callId, uri, callContact, callType, isVideoEnabled);
			}

			callClient.addCall(call);
		}
		else
		{
			Toast.makeText(this, R.string.call_no_active_call, Toast.LENGTH_LONG).show();

			if (audioManager != null)
			{
				audioManager.close(this);
				audioManager = null;
			}

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (screenManager != null)
					{
						screenManager.disable();
						screenManager = null;
					}

					if (!isFinishing())
					{
						finish();
					}
				}
			});
		}

		return call;
	}

	@Override
	public final void sendDtmf(final String dtmf)
	{
		// Runs on the UI thread and needs the peer manager to exist.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				peerManager.postDtmfTone(dtmf);
			}
		});
	}

	private void setAudioMode(AppRTCAudioManager.AudioMode am, boolean createOwnFocus,
		SipUri formattedUri)
	{
		// Ignored after endCall has cleared the audio manager.
		if (audioManager != null)
			audioManager.setAudioMode(am, createOwnFocus, formattedUri);
	}

	/**
	 * While a GSM call is active the audio manager is flagged; clearing the flag also restores
	 * this call's audio.
	 */
	void setGsmCallActive(boolean active)
	{
		if (audioManager != null)
		{
			audioManager.gsmCallActive = active;

			if (!active)
			{
				audioManager.restoreAudio();
			}
		}
	}

	/**
	 * Hold changes only when the requested state differs from what the controller reports for the
	 * current call.
	 */
	void setCallOnHold(boolean hold)
	{
		if (peerManager != null && hold != callClient.isCallOnHold(peerManager.getCallId()))
		{
			peerManager.setLocalHold(hold);
		}
	}

	/**
	 * Marks the speaker as set by the user, so onCallConnected no longer picks a device. It only
	 * acts when exactly two audio devices exist. If the manager is initialized it swaps earpiece
	 * and speaker and leaves any other device as it is; if not, it flips speakerPending.
	 */
	@Override
	public final void toggleSpeaker()
	{
		if (audioManager != null)
		{
			speakerManuallySet = true;

			AppRTCAudioManager manager = audioManager;

			// only earpiece and speaker are available
			if (manager.audioDevices.size() == 2)
			{
				if (manager.initialized)
				{
					AppRTCAudioManager.AudioDevice device;
					switch (manager.selectedAudioDevice)
					{
						case EARPIECE:
							device = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
							break;
						case SPEAKER_PHONE:
							device = AppRTCAudioManager.AudioDevice.EARPIECE;
							break;
						default:
							device = manager.selectedAudioDevice;
							break;
					}

					manager.setAudioDevice(device);
				}
				else
				{
					manager.speakerPending = !manager.speakerPending;
				}
			}
		}
	}

	/**
	 * Needs both the peer manager and a primary connection; the controller is told the primary
	 * call's new video state.
	 */
	@Override
	public final void setVideoOn(boolean withVideo)
	{
		final PeerConnectionClient peerManager = this.peerManager;
		final RtcCallController callClient = this.callClient;

		peerManager.setVideoEnabled(withVideo);
		callClient.setLocalVideoEnabled(peerManager.primaryConnection.getCallId(), withVideo);
	}

	/**
	 * Set by toggleSpeaker and never cleared, so one manual toggle holds for the rest of this
	 * screen's life.
	 */
	boolean speakerManuallySet = false;

	@Override
	public void onMessageReceived(JSONObject json)
	{

	}

	/**
	 * Moves the fragment's call from the old id to the new one, and moves the active id with it.
	 * For example, status 3 to 7 re-keys call 3 as 7 and makes 7 active if 3 was. An unknown old
	 * id changes nothing.
	 */
	@Override
	public final void onStatusChanged(final int callId, final int nextCallId)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (callFragment != null && callFragment.isAdded())
				{
					ISipCall call = callFragment.calls.remove(Integer.valueOf(callId));
					if (call != null)
					{
						callFragment.calls.put(nextCallId, call);

						if (callId == callFragment.activeCallId)
							callFragment.activeCallId = nextCallId;

						callFragment.updateCallViews();
					}
				}
			}
		});
	}

	@Override
	public final void showContact(SipUri uri, Contact localContact)
	{
		// Opens the messaging screen for that URI and contact on top of the call.
		Intent intent = MessagesFragmentActivity.createIntent(this, uri, localContact);

		startActivity(intent);
	}

	public static Class<?> getActivityClass()
	{
		// Falls back to the base class while no instance is alive.
		return activityClass != null ? activityClass : CallActivity.class;
	}

	@Override
	public final void onCallEnded(final ISipCall call)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only an attached fragment can drop the call from its list; otherwise the event
				// is lost.
				if (callFragment != null && callFragment.isAdded())
				{
					callFragment.removeCall(call);
				}
			}
		});
	}

	/**
	 * Stores the call's video flags and lays out the views. Unless the user toggled the speaker,
	 * audio-only calls use the earpiece and any call with video uses the speakerphone.
	 */
	@Override
	public final void onCallConnected(final ISipCall call)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean videoLocalEnable = call.isLocalVideo();
				boolean videoRemoteEnable = call.isRemoteVideo();
				new StringBuilder("onCallMediaStateChanged videoLocalEnable:").append(videoLocalEnable)
					.append(" videoRemoteEnable:").append(videoRemoteEnable);

				updateVideoViews(videoLocalEnable, videoRemoteEnable, true);

				if(!speakerManuallySet)
				{
					if (!videoLocalEnable && !videoRemoteEnable)
					{
						audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
					}
					else
					{
						audioManager.setAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
					}
				}
			}
		});
	}

	/**
	 * State 3 plays ringing for incoming and dialing for outgoing calls. State 6 stops audio and
	 * either shows the recharge dialog (error 402 with reason 6) or calls handleCallError at once.
	 * The fragment is told of every state.
	 */
	@Override
	public void onCallMediaChanged(final ISipCall call, int callType, final int callState, final boolean isActiveCall)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				switch (callState)
				{
					case 3:
					{
						if (!call.isOutgoing())
						{
							setAudioMode(AppRTCAudioManager.AudioMode.RINGING, isActiveCall, call.getUri());
						}
						else
						{
							setAudioMode(AppRTCAudioManager.AudioMode.DIALING, isActiveCall, call.getUri());
						}
						break;
					}
					case 6:
					{
						setAudioMode(AppRTCAudioManager.AudioMode.STOP, isActiveCall, call.getUri());

						new StringBuilder("Remote end hung up for callId:").append(call.getCallId());

						final int code = call.getErrorCode();
						// 402: the account has to be recharged
						if (code == 402 &&
							call.getReason() == 6)
						{
							// Both buttons dismiss the dialog and drop the call; only the positive
							// one opens the web page first.
							DialogInterface.OnClickListener listener =
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE:
												Intent i = SimpleWebView.createIntent(CallActivity.this);
												startActivity(i);
												break;

											default:
												break;
										}

										dialog.dismiss();
										handleCallError(call.getCallId());
									}
								};

							AlertDialog dialog = new AlertDialog.Builder(CallActivity.this)
								.setTitle(R.string.call_recharge_title)
								.setMessage(R.string.call_recharge_message)
								.setCancelable(true)
								.setPositiveButton(R.string.call_recharge_now, listener)
								.setNegativeButton(R.string.call_recharge_later, listener)
								.create();

							dialog.show();
						}
						else
						{
							handleCallError(call.getCallId());
						}

						break;
					}
					default:
						break;
				}

				if (callFragment != null && callFragment.isAdded())
				{
					callFragment.onCallStateChanged(call.getCallId(), callState);
				}
			}
		});
	}

	@Override
	public void onCallStarted(final ISipCall call)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (callFragment != null && callFragment.isAdded())
				{
					// The call is only listed when the fragment is attached.
					callFragment.addCall(call);
				}
			}
		});
	}

	/**
	 * Launches any queued conference task before leaving and cancels the call notification (id
	 * 14). On API 21 and up the task is also removed from recents.
	 */
	@Override
	public void finish()
	{
		if (backgroundTask != null)
		{
			backgroundTask.launch();
		}

		new NotificationHelper();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(14);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			super.finishAndRemoveTask();
		}
		else
		{
			super.finish();
		}
	}
}
