/*
 * Shows one theme in a picker list. Each row has a preview loaded by the key theme:;<name> and a
 * check mark when it matches the current theme position. Taps are passed to the hosting
 * ThemeFragment with the row's adapter position.
 */
package us.renmeto.applockmaterial.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.tools.applock.R;

import app.marker.Marker;
import app.settings.ThemeManager;

import us.renmeto.applockmaterial.fragments.ThemeFragment;
import us.renmeto.applockmaterial.image.ImageLoader;
import us.renmeto.applockmaterial.models.NameWrapper;

public class ThemeViewHolder extends RecyclerView.ViewHolder {

    private ImageView gradientView;
    private final ImageView checkView;
    /**
     * A click is forwarded only when marker is non-null and getAdapterPosition() isn't -1. Marker must be a
     * ThemeFragment, or the cast throws.
     */
    public ThemeViewHolder(View view, Marker marker) {
                super(view);
        gradientView = view.findViewById(R.id.img_gradient);
        checkView = view.findViewById(R.id.img_check);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (marker != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    ((ThemeFragment) marker).onItemClick(view, getAdapterPosition());
                }
            }
        });
    }

    /**
     * For a theme named blue, the key is theme:;blue. The placeholder is ab_background when
     * ThemeManager reports themeChanged, and black_background otherwise.
     */
    public void bind(NameWrapper themeNameWrapper, int currentPosition, ImageLoader imageLoader) {
        imageLoader.loadWithPlaceholder(gradientView, new StringBuilder("theme:;").append(themeNameWrapper.getName()).toString(), ThemeManager.getInstance().themeChanged ? R.drawable.ab_background : R.drawable.black_background);
        // Every bind sets the check mark one way or the other, so a recycled row never keeps a
        // mark from its earlier position.
        if (currentPosition == getAdapterPosition())
        {
            checkView.setVisibility(View.VISIBLE);
        } else
        {
            checkView.setVisibility(View.GONE);
        }
    }
}
