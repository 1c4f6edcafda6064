/*
 * Picks one of three option lists from the "mode" extra, each with its title, labels and the
 * currently stored choice. A tap writes the choice to QDSDKConfig at once and moves the check
 * mark, without closing the screen. Any mode other than 1 or 2 falls through to the font list, as
 * 0 does.
 */
package com.qd.teamwork.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldanix.base.config.QDSDKConfig;
import com.qd.teamwork.R;

import unnamed.TypefaceDetailAdapter;

/**
 * One of the three typeface settings that QDTypefaceSettingActivity opens: "mode" absent or 0 the
 * font, 1 the message colour, 2 the message size. A tap stores the choice in QDSDKConfig, which
 * the chat bubbles read.
 */
public class QDTypefaceDetailActivity extends QDBaseActivity {

    /** The colours of the chat text, in the order of ChatMessageViews.textColors. */
    public static final String[] COLORS = {"#333333", "#FF0000", "#FF7700", "#FFC400", "#54FF00"};
    /**
     * The order must match the rows of typeface_sizes: the tapped position indexes this array.
     */
    public static final int[] SIZES = {QDSDKConfig.SIZE_SMALL, QDSDKConfig.SIZE_NORMAL, QDSDKConfig.SIZE_LARGE};

    public int mode;
    public TypefaceDetailAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typeface_detail);
        initTitleView();
        mode = getIntent().getIntExtra("mode", 0);

        QDSDKConfig config = QDSDKConfig.getInstance();
        if (mode == 1) {
            tvTitleBack.setText(R.string.typeface_color);
            // The colour list gets the colour values along with the stored colour index.
            adapter = new TypefaceDetailAdapter(context, getResources().getStringArray(R.array.typeface_colors), COLORS, config.getConfigTextColor());
        } else if (mode == 2) {
            tvTitleBack.setText(R.string.typeface_size);
            // If the stored size matches no entry the second row stays selected; for a stored
            // SIZE_LARGE the loop gives 2.
            int selected = 1;
            for (int i = 0; i < SIZES.length; i++) {
                if (SIZES[i] == config.getMsgTextSize()) {
                    selected = i;
                }
            }
            adapter = new TypefaceDetailAdapter(context, getResources().getStringArray(R.array.typeface_sizes), selected);
        } else {
            tvTitleBack.setText(R.string.typeface);
            adapter = new TypefaceDetailAdapter(context, getResources().getStringArray(R.array.typeface_names), config.getConfigTypeface());
        }

        ListView listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == 1) {
                    // Colour and font store the row index, while size stores the value from SIZES,
                    // not the index.
                    QDSDKConfig.getInstance().setConfigTextColor(position);
                } else if (mode == 2) {
                    QDSDKConfig.getInstance().setConfigMsgTextSize(SIZES[position]);
                } else {
                    QDSDKConfig.getInstance().setConfigTypeface(position);
                }
                // Only the check mark moves here; the screen stays open.
                adapter.setSelected(position);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
