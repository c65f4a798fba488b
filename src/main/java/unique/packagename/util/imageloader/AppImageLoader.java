/*
 * Shows avatars, photos and attachments through the Universal Image Loader, using either shared
 * preset options or options built for each call, and draws a placeholder avatar when no image
 * loads. For avatars, the shape setting is read and turned into options whose empty and fail
 * images are initials drawables made from the user string. Those options go to displayImage for a
 * view, or to loadImageSync for a bitmap. The overridden displayImage and loadImage turn bare
 * paths into file URIs, and after a contacts change they clear cached contact photos. initialize
 * must run once before any load, since it sets up the base loader and the contacts observer.
 */
package unique.packagename.util.imageloader;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.widget.ImageView;

import betlic.fortis.yungo.R;

import com.amulyakhare.textdrawable.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import unique.packagename.VippieApplication;

/**
 * The class extends the library loader rather than wrapping it, so callers get the base load
 * methods plus the avatar helpers below, with path rewriting applied in the overrides.
 */
public class AppImageLoader extends ImageLoader {

	/**
	 * These are shared option presets, each built once in the static block and reused across
	 * requests; they differ in bitmap config, scaling, caching and placeholder images.
	 */
	public static final DisplayImageOptions defaultOptions;
	public static final DisplayImageOptions photoOptions;
	public static final DisplayImageOptions exactSizeOptions;
	public static final DisplayImageOptions plainOptions;
	public static final DisplayImageOptions roundedOptions;
	@Deprecated
	public static final DisplayImageOptions roundedCornerOptions;
	public static final DisplayImageOptions cachedPhotoOptions;
	public static final DisplayImageOptions chatsOptions;
	public static final DisplayImageOptions profileAvatarOptions;
	public static final DisplayImageOptions attachmentOptions;
	public static final DisplayImageOptions  transparentOptions;
	public static final DisplayImageOptions smallPhotoOptions;
	public static final DisplayImageOptions noFadeOptions;
	public static final DisplayImageOptions noFadeCircleOptions;
	public static final DisplayImageOptions contactIconOptions;
	public static final DisplayImageOptions roundedSmallOptions;

	/**
	 * Keys for drawn fallback avatars in the shared memory cache start with this prefix rather
	 * than the contacts URI, so the contacts cache clearing in displayImage leaves them in place.
	 */
	private final String cacheKeyPrefix = "photo_";

	/**
	 * Color strings from the avatar_default_colors array are read on the first color pick and kept
	 * for the life of the process.
	 */
	private static String[] avatarColors;

	/**
	 * Maps a user string to its chosen color and is created on first use, so each user keeps the
	 * color it got first.
	 */
	private static HashMap<String, Integer> colorCache;
	/**
	 * Maps a dimension resource id to its pixel size, so each font size resource is read from
	 * Resources only once.
	 */
	private static HashMap<Integer, Integer> dimensionCache = new HashMap<Integer, Integer>(); 

	/**
	 * Epoch milliseconds after which cached contact photos are dropped, where 0 means nothing is
	 * pending. ContactsChangeObserver sets it to 30000 ms after the latest contacts change, and
	 * displayImage puts it back to 0 once it acts.
	 */
	static long contactsExpiryTime = 0;

	/**
	 * Observer registered on the contacts URI in initialize; the field keeps a reference to it for
	 * the loader's lifetime.
	 */
	private ContactsChangeObserver contactsObserver;

	static {
		// defaultOptions caches in memory only, shows the grey round contact icon for empty URIs
		// and applies EXIF orientation.
		DisplayImageOptions.Builder defaultOptionsBuilder = new DisplayImageOptions.Builder();
		defaultOptionsBuilder.cacheInMemory(true);
		defaultOptionsBuilder.showImageForEmptyUri(R.drawable.ic_contact_grey_round);
		defaultOptionsBuilder.considerExifParams(true);
		defaultOptions = defaultOptionsBuilder.build();

		// RGB_565 uses 2 bytes a pixel instead of 4 and has no alpha. IN_SAMPLE_POWER_OF_2 halves
		// the decode size while the result still covers the target, e.g. a 2000 px image for a 400
		// px view decodes at 500 px. resetViewBeforeLoading clears the view, so a recycled view
		// shows no old image.
		DisplayImageOptions.Builder photoOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		photoOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		photoOptionsBuilder.cacheOnDisk(true);
		photoOptionsBuilder.cacheInMemory(true);
		photoOptionsBuilder.considerExifParams(true);
		photoOptionsBuilder.resetViewBeforeLoading(true);
		photoOptions = photoOptionsBuilder.build();

		// EXACTLY scales to the target size, and these results are cached on disk only, never in
		// memory.
		DisplayImageOptions.Builder exactSizeOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		exactSizeOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		exactSizeOptionsBuilder.cacheOnDisk(true);
		exactSizeOptionsBuilder.cacheInMemory(false);
		exactSizeOptionsBuilder.considerExifParams(true);
		exactSizeOptions = exactSizeOptionsBuilder.build();

		// plainOptions keeps the default bitmap config and scaling, caches on disk only and leaves
		// the old image in the view while loading.
		DisplayImageOptions.Builder plainOptionsBuilder = new DisplayImageOptions.Builder();
		plainOptionsBuilder.cacheOnDisk(true);
		plainOptionsBuilder.cacheInMemory(false);
		plainOptionsBuilder.considerExifParams(true);
		plainOptionsBuilder.resetViewBeforeLoading(false);
		plainOptions = plainOptionsBuilder.build();

		DisplayImageOptions.Builder roundedOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		roundedOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		roundedOptionsBuilder.cacheOnDisk(true);
		roundedOptionsBuilder.cacheInMemory(true);
		roundedOptionsBuilder.considerExifParams(true);
		roundedOptionsBuilder.resetViewBeforeLoading(true);
		roundedOptions = roundedOptionsBuilder.build();

		DisplayImageOptions.Builder roundedCornerOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		// The displayer rounds corners with a 30 px radius when the image is shown.
		roundedCornerOptionsBuilder.displayer(new RoundedBitmapDisplayer(30));
		roundedCornerOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		roundedCornerOptionsBuilder.cacheOnDisk(true);
		roundedCornerOptionsBuilder.cacheInMemory(true);
		roundedCornerOptionsBuilder.considerExifParams(true);
		roundedCornerOptionsBuilder.resetViewBeforeLoading(true);
		roundedCornerOptions = roundedCornerOptionsBuilder.build();

		DisplayImageOptions.Builder cachedPhotoOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		cachedPhotoOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		cachedPhotoOptionsBuilder.cacheOnDisk(true);
		cachedPhotoOptionsBuilder.cacheInMemory(true);
		cachedPhotoOptionsBuilder.considerExifParams(true);
		cachedPhotoOptionsBuilder.resetViewBeforeLoading(true);
		cachedPhotoOptions = cachedPhotoOptionsBuilder.build();

		// chatsOptions and profileAvatarOptions are memory-only and show a fixed drawable for both
		// empty URIs and failures; buildDisplayOptions falls back to them for RECTANGLE.
		DisplayImageOptions.Builder chatsOptionsBuilder = new DisplayImageOptions.Builder();
		chatsOptionsBuilder.cacheInMemory(true);
		chatsOptionsBuilder.cacheOnDisk(false);
		chatsOptionsBuilder.showImageForEmptyUri(R.drawable.chats);
		chatsOptionsBuilder.showImageOnFail(R.drawable.chats);
		chatsOptions = chatsOptionsBuilder.build();

		DisplayImageOptions.Builder profileAvatarOptionsBuilder = new DisplayImageOptions.Builder();
		profileAvatarOptionsBuilder.cacheInMemory(true);
		profileAvatarOptionsBuilder.cacheOnDisk(false);
		profileAvatarOptionsBuilder.showImageForEmptyUri(R.drawable.profile_avatar);
		profileAvatarOptionsBuilder.showImageOnFail(R.drawable.profile_avatar);
		profileAvatarOptionsBuilder.considerExifParams(true);
		profileAvatarOptions = profileAvatarOptionsBuilder.build();

		DisplayImageOptions.Builder attachmentOptionsBuilder = new DisplayImageOptions.Builder();
		// Shows the attachment background while loading and caches in memory and on disk.
		attachmentOptionsBuilder.showImageOnLoading(R.drawable.background_attachments);
		attachmentOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		attachmentOptionsBuilder.cacheInMemory(true);
		attachmentOptionsBuilder.resetViewBeforeLoading(true);
		attachmentOptionsBuilder.cacheOnDisk(true);
		attachmentOptions = attachmentOptionsBuilder.build();

		DisplayImageOptions.Builder transparentOptionsBuilder = new DisplayImageOptions.Builder();
		// Corners get a 90 px radius, the view is transparent while loading, and nothing is
		// cached, so each display decodes the image again.
		transparentOptionsBuilder.displayer(new RoundedBitmapDisplayer(90));
		transparentOptionsBuilder.showImageOnLoading(android.R.color.transparent);
		transparentOptionsBuilder.showImageForEmptyUri(R.drawable.transparent_bg);
		transparentOptionsBuilder.cacheInMemory(false);
		transparentOptionsBuilder.cacheOnDisk(false);
		transparentOptions = transparentOptionsBuilder.bitmapConfig(Bitmap.Config.RGB_565).build();

		// smallPhotoOptions caches in memory only, sets no scale type and clears the view before
		// loading.
		DisplayImageOptions.Builder smallPhotoOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		smallPhotoOptionsBuilder.cacheInMemory(true);
		smallPhotoOptionsBuilder.resetViewBeforeLoading(true);
		smallPhotoOptions = smallPhotoOptionsBuilder.build();

		// These are cached in memory and on disk, and the view keeps its old image during the
		// load, so it does not blank between images.
		DisplayImageOptions.Builder noFadeOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		noFadeOptionsBuilder.cacheInMemory(true);
		noFadeOptionsBuilder.cacheOnDisk(true);
		noFadeOptionsBuilder.resetViewBeforeLoading(false);
		noFadeOptions = noFadeOptionsBuilder.build();

		DisplayImageOptions.Builder noFadeCircleOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		noFadeCircleOptionsBuilder.cacheInMemory(true);
		noFadeCircleOptionsBuilder.cacheOnDisk(true);
		noFadeCircleOptionsBuilder.resetViewBeforeLoading(false);
		noFadeCircleOptions = noFadeCircleOptionsBuilder.build();

		// contactIconOptions matches the previous preset and adds the grey contact icon for empty
		// URIs.
		DisplayImageOptions.Builder contactIconOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		contactIconOptionsBuilder.cacheInMemory(true);
		contactIconOptionsBuilder.cacheOnDisk(true);
		contactIconOptionsBuilder.resetViewBeforeLoading(false);
		contactIconOptionsBuilder.showImageForEmptyUri(R.drawable.ic_contact_grey_round);
		contactIconOptions = contactIconOptionsBuilder.build();

		// roundedSmallOptions caches in memory only, with power-of-two downsampling and EXIF
		// orientation.
		DisplayImageOptions.Builder roundedSmallOptionsBuilder = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565);
		roundedSmallOptionsBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
		roundedSmallOptionsBuilder.cacheInMemory(true);
		roundedSmallOptionsBuilder.considerExifParams(true);
		roundedSmallOptions = roundedSmallOptionsBuilder.build();
	}

	/**
	 * volatile makes sure a thread that passes the first null check in getInstance sees a fully
	 * constructed loader.
	 */
	private static volatile AppImageLoader instance = null;

	/**
	 * Creates the shared loader on first use; the second null check inside the lock stops two
	 * threads that both saw null from each creating one.
	 */
	public static AppImageLoader getInstance() {
		if (instance == null) {
			synchronized (AppImageLoader.class) {
				if (instance == null) {
					instance = new AppImageLoader();
				}
			}
		}
		return instance;
	}

	public AppImageLoader() {
		super();
	}

	/**
	 * Must run before any load. It initializes the base loader with the configuration, then
	 * registers the contacts observer. new Handler() binds to the calling thread's Looper, so the
	 * thread that calls this needs one.
	 */
	public final synchronized void initialize(ImageLoaderConfiguration configuration, Context applicationContext) {
		super.init(configuration);

		contactsObserver = new ContactsChangeObserver(new Handler());

		ContentResolver contentResolver = applicationContext.getContentResolver();
		// With notifyForDescendants false, only changes to the Contacts URI itself or its
		// ancestors reach the observer.
		contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactsObserver);
	}

	/**
	 * A size of 0 makes getCachedDimension use initial_font_size_big for the initials.
	 */
	public final void displayAvatar(String uri, ImageView imageView, String user) {
		displayAvatarWithSize(uri, imageView, user, 0);
	}

	/**
	 * bigAvatarSize is a dimension resource for the initials font size. The shape is read from the
	 * settings on each call, so a changed setting applies to the next display.
	 */
	public final void displayAvatarWithSize(String uri, ImageView imageView, String user, @DimenRes int bigAvatarSize) {
		TypePhoto type = VippieApplication.getSettings().getPhotoType();
		loadAvatar(type, uri, imageView, user, false, bigAvatarSize);
	}

	/**
	 * The group flag only changes the placeholder for CIRCLE and RECTANGLE; initials shapes look
	 * the same as for a single user.
	 */
	public final void displayGroupAvatar(String uri, ImageView imageView, String user) {
		TypePhoto type = VippieApplication.getSettings().getPhotoType();
		loadAvatar(type, uri, imageView, user, true, 0);
	}

	private void loadAvatar(TypePhoto type, String uri, ImageView imageView, String user, boolean isGroupChat, @DimenRes int bigAvatarSize) {

		// Options are built anew for each call because their placeholder drawable carries this
		// user's initials and color.
		DisplayImageOptions opt = buildDisplayOptions(type, imageView.getContext(), user, isGroupChat, false, bigAvatarSize);

		displayImage(uri, imageView, opt);
	}

	/**
	 * Returns the avatar as a bitmap, blocking until it is loaded or drawn, with the group flag
	 * off.
	 */
	public final Bitmap getAvatarBitmap(String uri, Context context, String user) {
		return createAvatarBitmap(uri, context, user, false);
	}

	public final Bitmap getAvatarBitmap(String uri, Context context, String user, boolean isGroupChat) {
		return createAvatarBitmap(uri, context, user, isGroupChat);
	}

	/**
	 * Loads the image synchronously and, when that yields null, returns a placeholder bitmap that
	 * is drawn once and then reused from the memory cache.
	 */
	private Bitmap createAvatarBitmap(String uri, Context context, String user, boolean isGroupChat) {
		TypePhoto type = VippieApplication.getSettings().getPhotoType();

		DisplayImageOptions opt = buildDisplayOptions(type, context, user, isGroupChat, true, 0);

		// Passing true for isBitmap picks options that shape the image with a pre-processor,
		// because there is no view whose displayer could shape it.
		Bitmap bmp = loadImageSync(uri, (ImageSize) null, opt);

		// fall back to the cached or freshly drawn placeholder when loading failed
		if (bmp == null) {
			// Fallback bitmaps are keyed by "photo_" plus the avatar type, the group flag and the
			// user string, so two users with the same name and kind share one placeholder.
			String fallbackKey = cacheKeyPrefix + type.name() + "_" + isGroupChat + "_" + user;
			bmp = getMemoryCache().get(fallbackKey);

			if (bmp == null) {
				Drawable d = buildAvatarDrawable(type, context, user, isGroupChat, 0);

				// The initials placeholders have no size of their own (-1): they are drawn at the
				// large-icon size, as the notifications use these bitmaps.
				int width = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
				int height = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : context.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);

				// ARGB_8888 keeps the transparent areas of round or heart placeholders. The
				// drawable's intrinsic size, else the large-icon size, decides the bitmap size.
				bmp = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				Canvas canvas = new Canvas(bmp);
				d.setBounds(0, 0, width, height);
				d.draw(canvas);

				// Later calls with the same type, flag and user reuse this bitmap instead of
				// drawing it again, until the cache evicts it.
				getMemoryCache().put(fallbackKey, bmp);
			}
		}

		return bmp;
	}

	private static String toFileUri(String p_url) {
		if (!TextUtils.isEmpty(p_url) && !p_url.contains("://")) {
			p_url = "file://" + p_url;
		}
		return p_url;
	}

	@Override
	public final void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageSize targetSize,ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {

		// Contact changes are handled lazily, on the next load request rather than when they
		// happen. Once the deadline set by ContactsChangeObserver has passed, the contacts URI
		// prefix is removed from the memory cache and the deadline is cleared, so this runs once per
		// burst of changes.
		if(contactsExpiryTime != 0 && (new Date().getTime() > contactsExpiryTime)){
			MemoryCacheUtils.removeFromCache("content://com.android.contacts", getInstance().getMemoryCache());
			contactsExpiryTime = 0;
		}

		super.displayImage(toFileUri(uri), imageAware, options, targetSize, listener, progressListener);
	}

	@Override
	public final void loadImage(String uri, ImageSize targetImageSize, DisplayImageOptions options, ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
		// Uses the same path rewriting as displayImage, so a path gives the same key whichever
		// method loads it.
		super.loadImage(toFileUri(uri), targetImageSize, options, listener, progressListener);
	}

	/**
	 * Drops an image from both caches, rewriting the key as the loaders do so that it matches. The
	 * memory removal matches by prefix, which clears every stored size of the image; the disk file
	 * is deleted only when the disk cache returns one that exists.
	 */
	public final void removeCachedAvatar(String p_key) {
		p_key = toFileUri(p_key);

		MemoryCacheUtils.removeFromCache(p_key, getMemoryCache());

		File cachedFile = getDiskCache().get(p_key);
		if (cachedFile != null && cachedFile.exists()) {
			cachedFile.delete();
		}
	}

	/**
	 * Maps an avatar shape to display options. The initials shapes and CIRCLE build new options on
	 * each call; isBitmap chooses a pre-processor, which bakes the shape into the bitmap, over a
	 * displayer, which shapes it when shown. RECTANGLE falls to the default and gets a shared
	 * preset chosen by the group flag. The initials cases pass false as the group flag to the
	 * drawable.
	 */
	private static DisplayImageOptions buildDisplayOptions(TypePhoto type, Context context, String user, boolean isGroupChat, boolean isBitmap, @DimenRes int bigAvatarSize) {
		DisplayImageOptions opt = null;

		switch (type) {

		case INITIALS_RECTANGLE:

			Drawable defaultRectangleSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_RECTANGLE, context, user, false, bigAvatarSize);
			DisplayImageOptions.Builder optionsBuilderRectangle = new DisplayImageOptions.Builder();
			optionsBuilderRectangle.cacheInMemory(true);
			optionsBuilderRectangle.cacheOnDisk(false);
			optionsBuilderRectangle.showImageForEmptyUri(defaultRectangleSmallDrawable);
			optionsBuilderRectangle.showImageOnFail(defaultRectangleSmallDrawable);
			opt = optionsBuilderRectangle.bitmapConfig(Config.RGB_565).build();
			break;

		case INITIALS_CIRCLE:

			Drawable defaultCircleSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_CIRCLE, context, user, false, bigAvatarSize);
			// Bitmap requests get their shape from the pre-processor. View requests set a displayer
			// instead.
			if (isBitmap) {
				DisplayImageOptions.Builder optionsCircleBuilder = new DisplayImageOptions.Builder();
				optionsCircleBuilder.preProcessor(new CircleBitmapProcessor());
				optionsCircleBuilder.cacheInMemory(true);
				optionsCircleBuilder.cacheOnDisk(false);
				optionsCircleBuilder.showImageForEmptyUri(defaultCircleSmallDrawable);
				optionsCircleBuilder.showImageOnFail(defaultCircleSmallDrawable);
				opt = optionsCircleBuilder.bitmapConfig(Config.RGB_565).build();
			} else {
				DisplayImageOptions.Builder optionsCircleBuilder = new DisplayImageOptions.Builder();
				optionsCircleBuilder.displayer(new CircleBitmapDisplayer());
				optionsCircleBuilder.cacheInMemory(true);
				optionsCircleBuilder.cacheOnDisk(false);
				optionsCircleBuilder.showImageForEmptyUri(defaultCircleSmallDrawable);
				optionsCircleBuilder.showImageOnFail(defaultCircleSmallDrawable);
				opt = optionsCircleBuilder.bitmapConfig(Config.RGB_565).build();
			}
			break;

		case INITIALS_HEART:

			Drawable defaultHeartSmallDrawable = buildAvatarDrawable(TypePhoto.INITIALS_HEART, context, user, false, bigAvatarSize);
			if (isBitmap) {
				DisplayImageOptions.Builder optionsHeartBuilder = new DisplayImageOptions.Builder();
				// The mask processor is set in both branches, so heart avatars are masked whether
				// they are shown in a view or returned as a bitmap.
				optionsHeartBuilder.preProcessor(new AvatarMaskProcessor(context));
				optionsHeartBuilder.cacheInMemory(true);
				optionsHeartBuilder.cacheOnDisk(false);
				optionsHeartBuilder.showImageForEmptyUri(defaultHeartSmallDrawable);
				optionsHeartBuilder.showImageOnFail(defaultHeartSmallDrawable);
				opt = optionsHeartBuilder.bitmapConfig(Config.RGB_565).build();
			} else {
				DisplayImageOptions.Builder optionsHeartBuilder = new DisplayImageOptions.Builder();
				optionsHeartBuilder.preProcessor(new AvatarMaskProcessor(context));
				optionsHeartBuilder.cacheInMemory(true);
				optionsHeartBuilder.cacheOnDisk(false);
				optionsHeartBuilder.showImageForEmptyUri(defaultHeartSmallDrawable);
				optionsHeartBuilder.showImageOnFail(defaultHeartSmallDrawable);
				opt = optionsHeartBuilder.bitmapConfig(Config.RGB_565).build();
			}
			break;

		case CIRCLE:

			// CIRCLE has no initials: its placeholder is a fixed group or contact drawable, set as
			// the empty and fail image in the view variant.
			Drawable defaultSmallDrawable = null;
			if (isGroupChat) {
				defaultSmallDrawable = context.getResources().getDrawable(R.drawable.chats);
			} else {
				defaultSmallDrawable = context.getResources().getDrawable(R.drawable.ic_contact_grey_round);
			}
			if (isBitmap) {
				DisplayImageOptions.Builder optionsPlainBuilder = new DisplayImageOptions.Builder();
				optionsPlainBuilder.preProcessor(new CircleBitmapProcessor());
				optionsPlainBuilder.cacheInMemory(true);
				optionsPlainBuilder.cacheOnDisk(false);
				opt = optionsPlainBuilder.bitmapConfig(Config.RGB_565).build();
			} else {
				DisplayImageOptions.Builder optionsPlainBuilder = new DisplayImageOptions.Builder();
				optionsPlainBuilder.displayer(new CircleBitmapDisplayer());
				optionsPlainBuilder.cacheInMemory(true);
				optionsPlainBuilder.cacheOnDisk(false);
				optionsPlainBuilder.showImageForEmptyUri(defaultSmallDrawable);
				optionsPlainBuilder.showImageOnFail(defaultSmallDrawable);
				opt = optionsPlainBuilder.bitmapConfig(Config.RGB_565).build();
			}
			break;

		default:
			opt = isGroupChat ? chatsOptions : profileAvatarOptions;
			break;

		}

		return opt;
	}


	/**
	 * Draws the placeholder for a shape: initials in a per-user color on a square or circle,
	 * initials on a transparent circle over the heart picture, or otherwise a fixed group or
	 * profile drawable.
	 */
	private static Drawable buildAvatarDrawable(TypePhoto type, Context context, String user, boolean isGroupChat, @DimenRes int bigAvatarSize) {

		Drawable drawable = null;

		switch (type) {

		case INITIALS_RECTANGLE:

			drawable = TextDrawable.builder().beginConfig()
			.fontSize(getCachedDimension(context, bigAvatarSize))
			.endConfig()
			.buildRect(getInitials(user), pickAvatarColor(context, user));

			break;

		case INITIALS_CIRCLE:

			drawable = TextDrawable.builder().beginConfig()
			.fontSize(getCachedDimension(context, bigAvatarSize))
			.endConfig()
			.buildRound(getInitials(user), pickAvatarColor(context, user));

			break;

		case INITIALS_HEART:

			// LayerDrawable draws layers in array order, so the heart picture goes first and the
			// transparent-filled circle on top leaves only the initials visible over it.
			TextDrawable builderHeart = TextDrawable.builder().beginConfig().fontSize(getCachedDimension(context, bigAvatarSize)).endConfig().buildRound(getInitials(user), context.getResources().getColor(R.color.transparent));
			Drawable[] layersHeart = new Drawable[2];
			layersHeart[0] = context.getResources().getDrawable(R.drawable.ic_select_picture_contact_default);
			layersHeart[1] = builderHeart;
			drawable = new LayerDrawable(layersHeart);
			break;

		default:

			if (isGroupChat) {
				drawable = context.getResources().getDrawable(R.drawable.ic_avatar_groupchat);
			} else {
				drawable = context.getResources().getDrawable(R.drawable.profile_avatar);
			}
			break;

		}

		return drawable;
	}

	/**
	 * Returns the pixel size of a dimension resource, where 0 stands for initial_font_size_big.
	 * getDimension returns a float that the cast truncates, e.g. 15.75 becomes 15. The result is
	 * stored per resource id and never refreshed.
	 */
	private static int getCachedDimension(Context context, @DimenRes int size) {

		if (size == 0) {
			size = R.dimen.initial_font_size_big;
		}

		Integer dimen;

		if (dimensionCache.containsKey(size)) {
			dimen = dimensionCache.get(size);
		} else {
			dimen = (int) context.getResources().getDimension(size);
			dimensionCache.put(size, dimen);
		}

		return dimen;
	}

	/**
	 * The color is random the first time a string is seen, then fixed: if the first call for "Ann"
	 * picks one entry of the array, every later call for "Ann" returns that same color.
	 */
	private static int pickAvatarColor(Context context, String text) {

		if (colorCache == null) {
			colorCache = new HashMap<String, Integer>();
		}
		Integer color = colorCache.get(text);
		if (color == null) {
			if (avatarColors == null) {
				avatarColors = context.getResources().getStringArray(R.array.avatar_default_colors);
			}
			// Pick a random color
			color = Color.parseColor(avatarColors[new Random().nextInt(avatarColors.length)]);
			colorCache.put(text, color);
		}
		return color;
	}

	/**
	 * Builds up to two characters, keeping their case: "John Smith" gives "JS" (the first letter
	 * and the letter after the first space), "Madonna" gives "Ma", "A" gives "A". "John " has
	 * nothing after its space, so it gives "Jo". Null or empty input gives "".
	 */
	private static String getInitials(String user) {

		if (TextUtils.isEmpty(user)) {
			return "";
		}

		String initials = "";
		String one = "";
		String two = "";

		int idx = 0;
		int len = 1;

		if (user.length() > 0) {
			one = user.substring(idx, idx+len);
		}

		int pos = user.indexOf(" ");
		if (pos >= 0 && user.length() > pos+1) {
			idx = pos + 1;
			len = 1;
			two = user.substring(idx, idx+len);
		}else if(user.length() > 1){
			one = one + user.substring(idx+len, idx+len+len);
		}

		initials = one + two;

		return initials;
	}

	/**
	 * idName holds a string resource naming the shape for the initials types, and null for
	 * RECTANGLE and CIRCLE.
	 */
	public enum TypePhoto {

		RECTANGLE(null),
		CIRCLE(null), // round avatars
		INITIALS_CIRCLE(R.string.avatar_shape_circle), // round avatars with initials
		INITIALS_RECTANGLE(R.string.avatar_shape_square), // rectangle avatars with initials
		INITIALS_HEART(R.string.avatar_shape_heart); // heart avatars with initials

		private Integer idName;

		private TypePhoto(Integer res) {
			idName = res;
		}

	}
}
