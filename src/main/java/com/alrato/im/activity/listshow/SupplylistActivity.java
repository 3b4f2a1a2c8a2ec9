/*
 * Shows a list that another screen passed in through the intent, with a title that matches it. The
 * "type" extra picks which item class and adapter to use, and the "obj" extra carries the
 * serialized list. Everything is set up once in onCreate, and no data is loaded over the network.
 */
package com.alrato.im.activity.listshow;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alrato.im.R;
import com.alrato.im.adapter.DynamicAdapter;
import com.alrato.im.adapter.DynamicPeopleAdapter;
import com.alrato.im.adapter.SupplyDemandAdapter;
import com.alrato.im.domain.AppUserR;
import com.alrato.im.domain.DynamicR;
import com.alrato.im.domain.SupplyDemandR;

import java.util.ArrayList;
import java.util.List;

public class SupplylistActivity extends Activity {
    private SupplyDemandAdapter supplyDemandAdapter;
    private DynamicAdapter dynamicAdapter;

    /**
     * These empty initial lists are replaced by the list from the "obj" extra for the chosen type.
     */
    private List<SupplyDemandR> supplyDemandRList = new ArrayList<>();
    private TextView listtext;
    private ListView supplylist;
    private int type;
    private DynamicPeopleAdapter dynamicPeopleAdapter;
    private List<DynamicR> dynamicRList = new ArrayList<>();
    private List<AppUserR> appUserRList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_supplylist);

        listtext = (TextView) findViewById(R.id.listtext);
        supplylist = (ListView) findViewById(R.id.supplylist);

        // A missing extra defaults to 0, the supply list.
        type = getIntent().getIntExtra("type", 0);

        // Types 0 and 1 differ only in the title text. For any other value, the title and list are
        // left empty because no adapter is set.
        switch (type) {
            case 0:
                listtext.setText("附近供给列表");
                // This is an unchecked cast. The caller must put a serializable list of
                // SupplyDemandR under "obj" for types 0 and 1.
                supplyDemandRList = (List<SupplyDemandR>) getIntent().getSerializableExtra("obj");
                supplyDemandAdapter = new SupplyDemandAdapter(supplyDemandRList, this, 0);
                supplylist.setAdapter(supplyDemandAdapter);
                break;
            case 1:
                listtext.setText("附近需求列表");
                supplyDemandRList = (List<SupplyDemandR>) getIntent().getSerializableExtra("obj");
                supplyDemandAdapter = new SupplyDemandAdapter(supplyDemandRList, this, 0);
                supplylist.setAdapter(supplyDemandAdapter);
                break;
            case 2:
                listtext.setText("附近动态列表");
                // For type 2, "obj" must hold a list of DynamicR.
                dynamicRList = (List<DynamicR>) getIntent().getSerializableExtra("obj");
                dynamicAdapter = new DynamicAdapter(dynamicRList, this);
                supplylist.setAdapter(dynamicAdapter);
                break;
            case 3:
                listtext.setText("附近的人列表");
                // For type 3, "obj" must hold a list of AppUserR.
                appUserRList = (List<AppUserR>) getIntent().getSerializableExtra("obj");
                dynamicPeopleAdapter = new DynamicPeopleAdapter(appUserRList, this);
                supplylist.setAdapter(dynamicPeopleAdapter);
                break;

        }
    }
}
