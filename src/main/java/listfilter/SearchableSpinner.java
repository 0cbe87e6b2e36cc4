package listfilter;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a list with a search box; the picked row is selected by its position
 * in the spinner's own adapter, whatever the search showed.
 */
public class SearchableSpinner extends Spinner {
    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        if (getAdapter() == null) return false;
        List<String> labels = new ArrayList<>();
        List<Integer> shown = new ArrayList<>();
        ArrayAdapter<String> rows = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels);
        EditText search = new EditText(getContext());
        search.setHint("Search");
        ListView list = new ListView(getContext());
        list.setAdapter(rows);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(search);
        box.addView(list);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(box).setNegativeButton("Close", null).create();
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            public void afterTextChanged(Editable s) {
                labels.clear();
                shown.clear();
                for (int i = 1; i < getAdapter().getCount(); i++) {
                    String label = String.valueOf(getAdapter().getItem(i));
                    if (label.toLowerCase().contains(s.toString().toLowerCase())) {
                        labels.add(label);
                        shown.add(i);
                    }
                }
                rows.notifyDataSetChanged();
            }
        });
        search.setText("");
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(shown.get(position));
            dialog.dismiss();
        });
        dialog.show();
        return true;
    }
}
