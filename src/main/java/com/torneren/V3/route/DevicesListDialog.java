/*
 * Shows a list of devices in a small dialog pinned to the top-right corner of the window, marks
 * the selected device with a check icon and passes the tapped device to a listener before closing.
 * The content view and list are built in onCreate, so setDevices can only run after the dialog has
 * been created. On its first call setDevices attaches one adapter, and later calls reuse that
 * adapter. A tap on a row reads that row's DeviceEntity from the list, hands it to
 * OnDeviceSelectedListener and then dismisses the dialog.
 */
package com.torneren.V3.route;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torneren.V3.AbsListAdapter;
import com.torneren.V3.TornerenApplication;
import com.torneren.V3.R;
import com.torneren.V3.V3ContextWrapper;
import com.torneren.V3.model.DeviceEntity;
import com.torneren.V3.util.ViewUtil;

import java.util.List;

public class DevicesListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private OnDeviceSelectedListener listener;
    private DeviceAdapter adapter;
    private ListView listView;


    public DevicesListDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public DevicesListDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_devices_list);
        listView = ViewUtil.findView(this, R.id.devices_list);
        listView.setOnItemClickListener(this);
        // The window is sized to its content and pinned top-right, and lp.y moves it down by the
        // head view height so it sits below that bar instead of covering it.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = getContext().getResources().getDimensionPixelSize(R.dimen.torneren_head_view_height);
        window.setGravity(Gravity.TOP | Gravity.RIGHT);
        // Hands the edited attributes back to the dialog so the window applies the new size,
        // offset and gravity.
        onWindowAttributesChanged(lp);
        V3ContextWrapper.applyLocale(getContext());
    }

    public void setOnDeviceSelectedListener(OnDeviceSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only the first call creates the adapter, with the application context, and later calls reuse
     * it. The selected id is stored before the items, so rows bound for the new items compare
     * against the new id.
     */
    public void setDevices(int selectedId, List<DeviceEntity> items) {
        if (adapter == null) {
            adapter = new DeviceAdapter(TornerenApplication.getAppContext());
            listView.setAdapter(adapter);
        }
        adapter.setSelectedId(selectedId);
        adapter.setItems(items);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Without a listener, a tap only closes the dialog; dismiss runs in both cases.
        if (listener != null) {
            DeviceEntity device = (DeviceEntity) parent.getItemAtPosition(position);
            listener.onDeviceSelected(device);
        }
        dismiss();
    }

    private static class DeviceAdapter extends AbsListAdapter<DeviceEntity> {

        /**
         * Starts at 0, so a device whose id is 0 shows the check until another id is set.
         */
        private int selectedId = 0;

        public DeviceAdapter(Context context) {
            super(context);
        }

        public void setSelectedId(int selectedId) {
            if (this.selectedId != selectedId) {
                this.selectedId = selectedId;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // Rows are recycled. The holder is built once for each inflated row and the check
            // image is set only at that point, so each bind only updates the text and the check's
            // visibility.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_portrait_set_child_view, null);
                holder = new ViewHolder2();
                holder.tipView = ViewUtil.findView(convertView, R.id.por_set_item_tip);
                holder.checkView = ViewUtil.findView(convertView, R.id.por_set_item_check);
                holder.checkView.setImageResource(R.mipmap.icon_por_set_checked);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            DeviceEntity item = getItem(position);
            if (item != null) {
                holder.tipView.setText(item.getMark());
                // INVISIBLE rather than GONE keeps the check's space, so the text stays aligned
                // whether or not the row is selected.
                if (selectedId == item.getDevice_id()) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

        public static class ViewHolder2 {
            private ImageView checkView;
            private TextView tipView;
        }
    }

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(DeviceEntity entity);
    }
}
