/*
 * Binds a list of FoundUser search results to ListView rows, each with two text lines and an
 * avatar. The caller fills the public results list. getView reuses rows through ViewHolder tags
 * and picks how to fill the text by viewMode: mode 1 shows a name plus a smaller grey location or
 * contact line, and the other modes use inline branches or bindRow. The avatar comes from a stored
 * thumbnail file when the user is flagged as having one, otherwise from AppImageLoader given only
 * the user's name.
 */
package unique.packagename.features.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import betlic.fortis.yungo.R;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unique.packagename.util.StorageUtils;
import unique.packagename.util.StringUtils;
import unique.packagename.util.imageloader.AppImageLoader;

public final class SearchAdapter extends BaseAdapter {

	/**
	 * Filled and replaced by the caller; getCount shows a null list as empty and clear leaves it
	 * untouched.
	 */
	public ArrayList<FoundUser> results;
	private Context context;
	private LayoutInflater inflater;
	private AppImageLoader imageLoader;
	/**
	 * Selects the branch in getView: 1 for name and location, 2 for phone first, any other value
	 * for bindRow.
	 */
	private int viewMode = 1;

	public SearchAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

		imageLoader = AppImageLoader.getInstance();
	}

	@Override
	public final int getCount() {
		return results != null ? results.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	public final void clear() {
		if (results != null) {
			results.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as tag, so the findViewById lookups only
		// run when a new row is inflated.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_list_row, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.search_row_avatar);
			holder.firstRow = (TextView) convertView
					.findViewById(R.id.search_first_row);
			holder.secondRow = (TextView) convertView
					.findViewById(R.id.search_second_row);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FoundUser user = results.get(position);
		switch (viewMode) {
		case 1: {
			String fullName;
			FoundUser item = results.get(position);
			fullName = item.firstName + " " + item.lastName;
			// If either name part is empty or the literal text NULL in any case, the line falls
			// back to the user name, then to the phone number with a plus.
			if (!TextUtils.isEmpty(item.firstName)
					&& !TextUtils.isEmpty(item.lastName)
					&& !item.firstName.equalsIgnoreCase("NULL")
					&& !item.lastName.equalsIgnoreCase("NULL")) {
				holder.firstRow.setText(fullName);
			} else if (!TextUtils.isEmpty(item.userName)) {
				holder.firstRow.setText(item.userName);
			} else {
				holder.firstRow.setText(item.getPhoneNumberWithPlus());
			}
			holder.firstRow.setVisibility(View.VISIBLE);
			// The second line prefers "country, city", e.g. country A and city B give "A, B"; else
			// phone "48123" gives "+48123"; else the email; else it stays empty.
			String status = "";
			if (!TextUtils.isEmpty(item.country)
					&& !TextUtils.isEmpty(item.city)
					&& !item.country.equalsIgnoreCase("NULL")
					&& !item.city.equalsIgnoreCase("NULL")) {
				status = String.format("%s, %s", item.country, item.city);
			} else if (!StringUtils.isEmpty(item.phoneNumber)) {
				status = String.format("+%s", item.phoneNumber);
			} else if (!StringUtils.isEmpty(item.email)) {
				status = item.email;
			}
			// Both spans cover the whole status, shrinking it to 80% size and tinting it grey; an
			// empty status gets spans of length zero.
			SpannableString spannableString = new SpannableString(status);
			spannableString.setSpan(new RelativeSizeSpan(0.8f), 0,
					status.length(), 0);
			spannableString.setSpan(new ForegroundColorSpan(context
					.getResources().getColor(R.color.yungo_grey_600)), 0,
					status.length(), 0);
			holder.secondRow.setText(spannableString);
			holder.secondRow.setVisibility(View.VISIBLE);

			if (item.fileExist) {
				String login = item.login;
				loadThumbnail(login, holder.avatar, fullName);
			} else {
				loadDefaultImage(holder.avatar, fullName);
			}
			break;
		}
		// Phone-first layout: the first line is the number with a plus, and the second is the
		// joined name unless StringUtils.isBlank rejects it, then phone, email or country.
		case 2: {
			holder.firstRow.setText(String.format("+%s", user.phoneNumber));

			String fullName = user.firstName + " " + user.lastName;
			if (!StringUtils.isBlank(fullName)) {
				holder.secondRow.setText(fullName);
				holder.secondRow.setVisibility(View.VISIBLE);
			} else if (!StringUtils.isEmpty(user.phoneNumber)) {
				holder.secondRow.setText(String.format("+%s", user.phoneNumber));
				holder.secondRow.setVisibility(View.VISIBLE);
			} else if (!StringUtils.isEmpty(user.email)) {
				holder.secondRow.setText(user.email);
				holder.secondRow.setVisibility(View.VISIBLE);
			} else {
				holder.secondRow.setText(user.country);
				holder.secondRow.setVisibility(View.VISIBLE);
			}

			if (user.fileExist) {
				loadThumbnail(user.login, holder.avatar, fullName);
			} else {
				loadDefaultImage(holder.avatar, fullName);
			}
			break;
		}
		case 3:
			convertView = bindRow(user, convertView, holder);
			break;
		default:
			convertView = bindRow(user, convertView, holder);
			break;
		}

		return convertView;
	}

	/**
	 * Writes the email to the second line first, then puts the joined name on the first line when
	 * StringUtils.isBlank accepts it; otherwise the second line is overwritten with phone, email
	 * or country and the first line is not written here.
	 */
	private View bindRow(FoundUser user, View convertView, ViewHolder holder) {
		holder.secondRow.setText(user.email);

		String fullName = user.firstName + " " + user.lastName;
		if (!StringUtils.isBlank(fullName)) {
			holder.firstRow.setText(fullName);
			holder.firstRow.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(user.phoneNumber)) {
			holder.secondRow.setText(user.phoneNumber);
			holder.secondRow.setVisibility(View.VISIBLE);
		} else if (!StringUtils.isEmpty(user.email)) {
			holder.secondRow.setText(user.email);
			holder.secondRow.setVisibility(View.VISIBLE);
		} else {
			holder.secondRow.setText(user.country);
			holder.secondRow.setVisibility(View.VISIBLE);
		}

		if (user.fileExist) {
			loadThumbnail(user.login, holder.avatar, fullName);
		} else {
			loadDefaultImage(holder.avatar, fullName);
		}

		return convertView;
	}

	/**
	 * Builds the path from the hidden temp directory, the login and "_thumbnail.jpg" (login alice
	 * gives temp/alice_thumbnail.jpg), decodes it and sets it at once, then hands the same path
	 * and name to the image loader; a missing file falls back to the default avatar.
	 */
	private void loadThumbnail(String login, ImageView avatar, String fullName) {
		if (!TextUtils.isEmpty(login)) {
			try {
				String thumbPath = StorageUtils.getHiddenPath("temp/") + login
						+ "_thumbnail.jpg";

				FileInputStream in = new FileInputStream(thumbPath);
				Bitmap myBitmap;
				try {
					myBitmap = BitmapFactory
							.decodeStream(new BufferedInputStream(in));
				} finally {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				if (myBitmap != null) {
					avatar.setImageBitmap(myBitmap);
					imageLoader.displayAvatar(thumbPath, avatar,
							fullName);
				}
			} catch (FileNotFoundException e) {
				loadDefaultImage(avatar, fullName);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the loader for an avatar with no path, so it has only the name to work from.
	 */
	private void loadDefaultImage(ImageView imageView, String fullName) {
		imageLoader.displayAvatar("", imageView,
				fullName);
	}
}
