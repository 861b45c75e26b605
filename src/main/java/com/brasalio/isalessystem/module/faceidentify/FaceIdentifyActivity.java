/*
 * Shows a list of two face demos and a settings link, and passes the entered ID and name to the
 * demo screen that is chosen. On creation it resets the shared App.livenessTypes list to five
 * mouth and head actions and initializes the face SDK. Before each screen opens, that list is
 * copied into the SDK's FaceConfig. The liveness demo needs an ID or a name; detection and
 * settings do not.
 */
package com.brasalio.isalessystem.module.faceidentify;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.brasalio.isalessystem.App;
import com.brasalio.isalessystem.BaseActivity;
import com.brasalio.isalessystem.R;

public class FaceIdentifyActivity extends BaseActivity {
    /**
     * String resource ids serve both as row labels and as the switch key that picks the screen, so
     * their order affects only the display order.
     */
    private int[] itemNames = new int[] {
            R.string.main_item_face_live,
            R.string.main_item_face_detect,
    };
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private FaceItemAdapter adapter;
    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.edt_face_id) EditText edtFaceId;
    @BindView(R.id.edt_face_name) EditText edtFaceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceidentify);
        ButterKnife.bind(this);
        // Cleared first so that creating the activity again does not append duplicates; the order
        // added here is the order applyFaceConfig hands to the SDK.
        App.livenessTypes.clear();
        App.livenessTypes.add(LivenessTypeEnum.Mouth);
        App.livenessTypes.add(LivenessTypeEnum.HeadUp);
        App.livenessTypes.add(LivenessTypeEnum.HeadDown);
        App.livenessTypes.add(LivenessTypeEnum.HeadLeft);
        App.livenessTypes.add(LivenessTypeEnum.HeadRight);
        // This manager is replaced a few lines below before it is attached, so only the later one
        // is used.
        layoutManager = new LinearLayoutManager(this);
        adapter = new FaceItemAdapter(itemNames);
        findViewById(R.id.tv_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(SettingsActivity.class, false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.tv_recycler_view);
        int firstVisibleItem = 0;
        // If the layout gives the list no manager, firstVisibleItem stays 0 and the list starts at
        // the top.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        }
        this.layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
        recyclerView.setAdapter(adapter);
        initFaceSdk();
    }

    private void initFaceSdk(){
        FaceSDKManager faceSDKManager = FaceSDKManager.getInstance();
        // Initializes the SDK singleton with this activity and a license id string;
        // applyFaceConfig later reads and writes the config of the same singleton.
        faceSDKManager.initialize(this, "YOUR_FACE_LICENSE_ID");
    }

    // 两个示例共用参数设置
    private void applyFaceConfig() {
        // Reads the current config, replaces only its liveness list and writes it back, so other
        // settings are kept.
        FaceConfig faceConfig = FaceSDKManager.getInstance().getFaceConfig();
        faceConfig.setLivenessTypeList(App.livenessTypes);
        FaceSDKManager.getInstance().setFaceConfig(faceConfig);
    }

    private void openPage(Class pClass, boolean needAuth) {
        // Runs before the auth check, so the config is applied even when the page is not opened.
        applyFaceConfig();
        if (needAuth) {
            // Returns only when both fields are empty; filling either one is enough, so a name
            // with no ID still opens the page.
            if (TextUtils.isEmpty(edtFaceId.getText().toString()) && TextUtils.isEmpty(edtFaceName.getText().toString())){
                return;
            }
        }
        Intent intent = new Intent(this, pClass);
        // Both extras are sent whatever needAuth is, even when one field is blank.
        intent.putExtra("IDCard", edtFaceId.getText().toString());
        intent.putExtra("Name", edtFaceName.getText().toString());
        startActivity(intent);
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    /**
     * Looks up the label view once per row instead of on every bind.
     */
    class FaceItemHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView textView;

        public FaceItemHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            textView = (TextView) itemView.findViewById(R.id.item_main_text);
        }
    }

    class FaceItemAdapter extends RecyclerView.Adapter {
        final int[] items;

        public FaceItemAdapter(int[] items) {
            this.items = items;
        }

        public FaceItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new FaceItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face, parent, false));
        }

        /**
         * Sets the label from the resource id and picks the screen by that same id. The liveness
         * entry asks openPage to require an ID or name, while the detection entry does not.
         */
        public void bindItem(FaceItemHolder itemHolder, final int position) {
            itemHolder.textView.setText(items[position]);
            itemHolder.textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    switch (items[position]) {
                        case R.string.main_item_face_live:
                            openPage(FaceLivenessExpActivity.class, true);
                            break;
                        case R.string.main_item_face_detect:
                            openPage(FaceDetectExpActivity.class, false);
                            break;
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((FaceItemHolder) holder,position);
        }

        @Override
        public int getItemCount() {
            // One row for each resource id.
            return items.length;
        }
    }
}
