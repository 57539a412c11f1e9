/*
 * Shows profiles as cards, each with a radio button that marks the selected profile.
 * selectedProfileId starts as the active profile id from SettingsStore; each bind checks the radio
 * whose profile id matches it. Checking a radio reports the press to the callback, records that
 * profile as selected and posts a full refresh so the other radios are rebound unchecked. The
 * option button also reports presses through onItemPressed, and countSelectedProfiles counts
 * profiles by their enabled flag.
 */
package us.renmeto.applockmaterial.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import app.adapter.ListFilterAdapter;
import app.ui.selection.SelectableViewHolder;
import app.settings.ThemeManager;
import us.renmeto.applockmaterial.core.Navigator;
import us.renmeto.applockmaterial.core.SettingsStore;
import us.renmeto.applockmaterial.models.Profile;

import java.util.Arrays;

public class ProfileAdapter extends ListFilterAdapter<ProfileAdapter.ProfileHolder, Profile,
	SelectableViewHolder.Refreshable> {

	/**
	 * Compared with Profile.getId in bindProfile to decide which radio button is checked.
	 */
	private int selectedProfileId;

	public ProfileAdapter(Context context,
			SelectableViewHolder.Refreshable listener) {
		super(listener);
		selectedProfileId = SettingsStore.getInstance(context).getActiveProfileId();
	}

	/**
	 * No refresh is made here, so the radios change only on the next rebind.
	 */
	public void setSelectedProfile(int id) {
		selectedProfileId = id;
	}

	@Override
	protected boolean matchesFilter(Profile item, CharSequence constraint) {
		return false;
	}

	@Override
	protected void bindItem(ProfileHolder holder, int position) {
		Profile p = filteredItems.get(position);
		holder.bindProfile(p);
	}

	@Override
	protected ProfileHolder createItem(ViewGroup parent, int viewType) {
		View v =
				LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_layout_item,
						parent, false);
		return new ProfileHolder(v, listener);
	}

	public class ProfileHolder extends SelectableViewHolder<Profile,
		SelectableViewHolder.Refreshable> {


		private TextView titleView;
		private TextView subtitleView;
		private RadioButton radioButton;
		private ImageView iconView;
		private ImageButton optionButton;
		private CardView card;

		public ProfileHolder(View view, Refreshable listener) {
			super(view, listener);
		}

		/**
		 * The subtitle is the no_locked_apps string formatted with the profile's app count;
		 * enabled profiles get a card in the primary color, others a black or white card that
		 * follows the theme.
		 */
		public void bindProfile(Profile p) {
			titleView.setText(p.getName());
			subtitleView.setText(subtitleView.getContext().getString(R.string.no_locked_apps, p.getAppCount()));
			iconView.setImageResource(p.getIconRes());
			if (p.isEnabled()) {
				card.setCardBackgroundColor(ThemeManager.getInstance().getPrimaryColor());
			} else {
				card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), ThemeManager.getInstance().themeChanged
						? R.color.black : R.color.white));
			}
			// setChecked fires any attached listener, so the one left from this row's previous
			// bind is removed first; otherwise binding a recycled row would run the press and
			// selection logic for the wrong profile.
			radioButton.setOnCheckedChangeListener(null);
			radioButton.setChecked(selectedProfileId == p.getId());
			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					if (!Navigator.hasUsageAccess(radioButton.getContext())) {
						Navigator.showUsageAccessDialog(radioButton.getContext());
						return;
					}

					// Only a change to checked, on a row that still has a position, is reported to
					// the callback.
					if (callback != null && isChecked && getAdapterPosition() != RecyclerView.NO_POSITION)
						callback.onItemPressed(buttonView, getAdapterPosition());
					// The profile is recorded as selected on any change that gets past the access
					// check, whether it was a check or an uncheck.
					selectedProfileId = p.getId();
					// The refresh is posted rather than called here, which lets the click handling
					// finish first; RecyclerView throws IllegalStateException if notified while it
					// is computing a layout.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			});
		}

		/**
		 * Text colors, the overflow icon and the card color are set once per holder from the
		 * theme; bindProfile then sets the card color again for each profile.
		 */
		@Override
		public void findViews(View view) {
			titleView = view.findViewById(R.id.txt_line_one);
			subtitleView = view.findViewById(R.id.txt_line_two);
			radioButton = view.findViewById(R.id.rad_btn_on);
			iconView = view.findViewById(R.id.img_icon);
			optionButton = view.findViewById(R.id.optionbutton);
			card = view.findViewById(R.id.card_view);
			if (ThemeManager.getInstance().themeChanged) {
				card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.black));
				titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.white));
				subtitleView.setTextColor(ContextCompat.getColor(subtitleView.getContext(), R.color.transparent_white));
				optionButton.setImageResource(R.drawable.ic_overflow_light);
			} else {
				card.setCardBackgroundColor(ContextCompat.getColor(card.getContext(), R.color.white));
				titleView.setTextColor(ContextCompat.getColor(titleView.getContext(), R.color.black));
				subtitleView.setTextColor(ContextCompat.getColor(subtitleView.getContext(), R.color.transparent_black));
				optionButton.setImageResource(R.drawable.ic_overflow_dark);
			}

			iconView.setColorFilter(ThemeManager.getInstance().getAccentColor(), PorterDuff.Mode
				.MULTIPLY);
			optionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callback != null && getAdapterPosition() != RecyclerView.NO_POSITION)
						callback.onItemPressed(v, getAdapterPosition());
				}
			});
			// The option button gets a pressed-state background in the theme's translucent color.
			Drawable bg = null;
			int col = ContextCompat.getColor(optionButton.getContext(),
				ThemeManager.getInstance().themeChanged ? R.color.transparent_white : R.color.transparent_black);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ColorStateList csl = ColorStateList.valueOf(col);
				float[] outer = new float[8];
				Arrays.fill(outer, 3);
				ShapeDrawable shape = new ShapeDrawable(new RectShape());
				shape.getPaint().setColor(col);
				// The shape is passed as the mask, which limits the ripple to the button's
				// rectangle; the content layer is null.
				bg = new RippleDrawable(csl, null, shape);
			} else {
				StateListDrawable drawable = new StateListDrawable();
				drawable.addState(new int[] {android.R.attr.state_pressed},
						new ColorDrawable(col));
				drawable.addState(new int[] {android.R.attr.state_focused},
						new ColorDrawable(col));
				drawable.addState(new int[] {android.R.attr.state_activated},
						new ColorDrawable(col));
				// StateListDrawable uses the first state set that matches, so the empty set, which
				// matches any state, has to be added last.
				drawable.addState(new int[] {},
						new ColorDrawable(Color.TRANSPARENT));
				bg = drawable;
			}
			optionButton.setBackground(bg);
		}
	}

	/**
	 * Counts profiles whose isEnabled() is true, not the radio selection; an empty list returns 0.
	 */
	public int countSelectedProfiles() {
		int no = 0;
		if (getItemCount() == 0)
			return no;
		for (Profile p : filteredItems) {
			if (p.isEnabled())
				no++;
		}
		return no;
	}

}
