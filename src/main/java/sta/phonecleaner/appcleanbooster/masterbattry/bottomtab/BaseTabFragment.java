/*
 * Base tab fragment with no layout of its own: with the default constructor the inherited
 * onCreateView returns null, and onClick ignores every click.
 */
package sta.phonecleaner.appcleanbooster.masterbattry.bottomtab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class BaseTabFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty, so clicks do nothing unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) {

    }
}
