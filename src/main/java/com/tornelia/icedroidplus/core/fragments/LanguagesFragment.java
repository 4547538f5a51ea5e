/*
 * Shows the available languages and applies the user's choice. The list comes from
 * `language.mLanguages`, and the current language id is marked. When `mOnLanguageSelectedListener`
 * is set, a tap goes only to that listener. Otherwise a confirmation dialog opens. Confirming
 * stores the new id and locale, sets the global locale and notifies language listeners. It then
 * reloads descriptions, home info, login and session in the background, and finally restarts
 * `MainIceActivity`. Tablets get a close button that is hidden inside `DashboardIceActivity`;
 * phones get a back button that removes this fragment.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.adapters.LanguagesAdapter;
import com.tornelia.icedroidplus.core.domain.HomeInfo;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.Session;
import com.tornelia.icedroidplus.core.utility.listeners.OnLanguageSelectedListener;

public class LanguagesFragment extends BaseIceFragment {

	public static final String TAG = "LanguagesFragment";

	private TextView title;

	/**
	 * When non-null, a tapped language is handed to this listener and nothing else happens: no
	 * dialog, no cache write, no restart.
	 */
	@Nullable
	public OnLanguageSelectedListener mOnLanguageSelectedListener;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 Bundle savedInstanceState) {

		// The base call inflates into the inherited `view` field and its return value is not used,
		// so that field is what gets returned.
		super.onCreateView(inflater, container, R.layout.languages_fragment_layout);
		return view;
	}

	@Override
	public void loadFragment() {
		// Kept as a field because `setIceDescriptions` writes to it, so that method needs
		// `loadFragment` to have run first or `title` is null.
		title = (TextView) view.findViewById(R.id.languagesfragmentlayout_title);
		ListView languagesList = (ListView) view.findViewById(R.id.languagesfragmentlayout_languageslist);
		languagesList.setSelector(mTheme.profileListItemSelector(context));
		// The adapter receives the current language id so it can mark the active row.
		languagesList.setAdapter(new LanguagesAdapter(getActivity(), language.mLanguages, language.getLanguageId(context)));
		languagesList.setOnItemClickListener((parent, itemView, position, id) -> {
			PropertyLanguage objSelectedLanguage = (PropertyLanguage) parent.getItemAtPosition(position);
			if (mOnLanguageSelectedListener != null) {
				mOnLanguageSelectedListener.onLanguageSelected(objSelectedLanguage);
				return;
			}
			LanguageConfirmationDialogFragment languageConfirmationDialogFragment = new LanguageConfirmationDialogFragment();
			languageConfirmationDialogFragment.setOnSubmitLanguageChangeListener(confirmed -> {
				if (!confirmed) {
					return;
				}
				// Walks the list's child views and activates the check mark only on the child
				// whose index equals `position`, clearing every other one.
				for (int j = 0; j < parent.getChildCount(); j++) {
					if (j != position) {
						parent.getChildAt(j).findViewById(R.id.check).setActivated(false);
					} else {
						parent.getChildAt(j).findViewById(R.id.check).setActivated(true);
					}
				}
				// The id and the locale code are both persisted, and only then is the in-memory
				// locale changed and listeners notified.
				IceCache.put(context, "language", objSelectedLanguage.mId);
				IceCache.put(context, "locale", objSelectedLanguage.mCode);
				GlobalSettings.getInstance().setLocale(objSelectedLanguage.mCode);
				PropertyLanguage.notifyLanguageChanged();
				// Descriptions reload on the thread pool on their own, alongside the task below,
				// which does not wait for them.
				AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> IceDescriptions.loadICEDescriptions(context, objSelectedLanguage.mId));
				new AsyncTask() {

					@Override
					protected Object doInBackground(Object[] params) {
						// These run one after another off the main thread: home info for the new
						// language id, then login with that id, then a session update tagged with
						// this fragment.
						HomeInfo.getInstance().loadHomeInfo(context, objSelectedLanguage.mId);
						Session.getInstance().performLogin(context, objSelectedLanguage.mId);
						Session.getInstance()
							   .update(context, true, TAG);
						return null;
					}

					@Override
					protected void onPostExecute(Object result) {
						// The fragment may be detached by the time the task finishes, so a missing
						// activity skips the restart. Otherwise the activity is finished and
						// `MainIceActivity` is started with CLEAR_TOP, carrying the current
						// intent's extras.
						Activity currentActivity = getActivity();
						if (currentActivity != null) {
							currentActivity.finish();
							currentActivity.startActivity(new Intent(currentActivity, MainIceActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
									.putExtras(getActivity().getIntent()));
						}
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			});
			languageConfirmationDialogFragment.show(getParentFragmentManager(), "LanguageConfirmationDialogFragment");
		});
		// Tablets use the close button and phones use the back button; each layout uses only one
		// of them.
		if (Utility.isTabletDevice(getActivity())) {
			ImageButton closeButton = (ImageButton) view.findViewById(R.id.languagesfragmentlayout_close);
			closeButton.setImageDrawable(mTheme.closeSelector(context));
			// Inside `DashboardIceActivity` the close button stays hidden but still gets its click
			// listener.
			if (getActivity() instanceof DashboardIceActivity) {
				closeButton.setVisibility(View.GONE);
			} else {
				closeButton.setVisibility(View.VISIBLE);
			}
			closeButton.setOnClickListener(this::onCloseClick);
		} else {
			ImageButton backButton = (ImageButton) view.findViewById(R.id.languagesfragmentlayout_back);
			backButton.setImageDrawable(mTheme.browserBackSelector(context));
			backButton.setOnClickListener(backButtonClickedView -> {
				// Back removes only this fragment through the parent manager; it does not pop the
				// back stack.
				FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
				fragmentTransaction.remove(this);
				fragmentTransaction.commit();
			});
		}
	}

	@Override
	protected void setIceDescriptions() {
		// Looks the label up in the "profile" group, so it follows the current description
		// language.
		title.setText(IceDescriptions.get("profile",
										  "languagesLabel"));
	}

}
