/*
 * Declares activity, list and root view fields for subclasses, with no behaviour of its own.
 */
package app.ui.base;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseRecyclerFragment extends Fragment {
    protected AppCompatActivity activity;
    protected RecyclerView recyclerView;
    protected View rootView;

}
