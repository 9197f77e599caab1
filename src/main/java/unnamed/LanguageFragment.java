/*
 * Lists four language rows in the same order as LANGUAGE_CODES, so a row's position is also the
 * index of its code. newInstance stores the row to check in the arguments, and onCreate reads it
 * back before onCreateView checks that row. A click saves the code at the clicked position, then
 * opens the home screen and finishes this activity.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dallavan.trade.MainActivity;
import com.dallavan.trade.R;
import com.dallavan.trade.utils.LocaleUtils;

/**
 * The language page (CommonActivity 530). Picking a row saves that language through LocaleUtils
 * and starts the home screen again, so every page is rebuilt in the new language.
 */
public class LanguageFragment extends Fragment {
    /**
     * The codes LocaleUtils.saveLanguage knows, in the order of the rows.
     */
    public static final String[] LANGUAGE_CODES = {"system", "ch_zh", "ch_tw", "en"};
    /**
     * Index into LANGUAGE_CODES of the row shown as checked; the settings page passes the position
     * of the saved code.
     */
    private int type;

    /**
     * type is the row of the language in use, checked when the page opens.
     */
    public static LanguageFragment newInstance(int type) {
        LanguageFragment fragment = new LanguageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("language", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("language");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_language, container, false);
        ListView listView = view.findViewById(R.id.lv_language);
        // The names must stay in the order of LANGUAGE_CODES: row 1, for example, shows the
        // simplified Chinese name and saves "ch_zh".
        String[] names = {getString(R.string.language_system), getString(R.string.language_simplified_chinese),
                getString(R.string.language_traditional_chinese), getString(R.string.language_english)};
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // setItemChecked marks a row only because CHOICE_MODE_SINGLE was set just before it; with
        // type 0 the system row is checked.
        listView.setItemChecked(type, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LocaleUtils.saveLanguage(getActivity(), LANGUAGE_CODES[position]);
                // CLEAR_TOP closes the pages above the home screen and creates it anew, and the
                // home screen applies the saved language when it is created.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }
}
