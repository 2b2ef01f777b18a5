/*
 * Binds a list of ContactModel entries to checkable rows in a RecyclerView. It shows an index
 * header only on the first row of each run of equal index values. Checked contacts are tracked in
 * a map keyed by list position, and the CallBack receives that map after every change. setCallBack
 * must be called before setContacts or any checkbox change, because the callback is invoked
 * without a null check.
 */
package com.brinotia.bitpush.tags;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinotia.bitpush.CallBack;
import com.brinotia.bitpush.R;

import java.util.HashMap;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder> {
    private static final String TAG = "ContactsAdapter";

    private List<ContactModel> contacts;

    /**
     * Checked contacts keyed by list position. setContacts rebuilds this map, and each checkbox
     * listener adds or removes one entry.
     */
    private HashMap<Integer, ContactModel> maps = new HashMap<>();

    private CallBack callBack;

    public HashMap<Integer, ContactModel> getMaps() {
        return maps;
    }

    public ContactsAdapter(List<ContactModel> contacts) {
        this.contacts = contacts;
        // A no-argument Handler attaches to the looper of the constructing thread, so posted
        // refreshes run on that thread.
        handler = new Handler();
    }

    Handler handler;

    public List<ContactModel> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactModel> contacts) {
        this.contacts = contacts;
        maps.clear();
        // Rebuilds the selection from each model's check flag. For example, if positions 0 and 2
        // are checked, maps ends as {0, 2} before the callback fires.
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).isIcCheck()) {
                maps.put(i, contacts.get(i));
            } else {
                if (maps.containsKey(i)) {
                    maps.remove(i);
                }
            }
        }
        callBack.callBack(maps);
        notifyDataSetChanged();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layaout_item_contacts, null);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {


        ContactModel contact = contacts.get(position);
        Log.e(TAG, "onBindViewHolder: index:" + contact.getIndex());
        // A header shows only where the index differs from the previous row. For indexes A, A, B
        // the header is visible, hidden, then visible.
        if (position != 0 && contacts.get(position - 1).getIndex().equals(contact.getIndex())) {
            holder.tvIndex.setVisibility(View.GONE);
        } else {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.tvIndex.setText(contact.getIndex());
        }
        holder.tvName.setText(contact.getName());

        /**
         * 这边使用了RecyclerView.Adapter<>的复用机制，
         * 如果不设置该listener的话就会导致关联的对象错乱：即check没有变化的却变成了选中状态
         */
        holder.cb_check.setOnCheckedChangeListener(null);

        holder.cb_check.setChecked(contact.isIcCheck());

        holder.cb_check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The key is the position captured at bind time, so it stays valid only until the
                // list changes and the rows are rebound.
                maps.put(position, contact);
            } else {
                maps.remove(position);
            }
            callBack.callBack(maps);
            contact.setIcCheck(isChecked);
            // Posting defers the full refresh until the current checkbox event has finished,
            // rather than rebinding rows while the listener is still running.
            handler.post(() -> {
                notifyDataSetChanged();
            });
        });
        
        holder.rl_content.setOnClickListener(v -> {
            // Toggling the checkbox fires the listener above, which updates maps, the callback and
            // the model.
            holder.cb_check.setChecked(!contact.isIcCheck());
            handler.post(()->{
                notifyDataSetChanged();
            });
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder {
        View rl_content;
        CheckBox cb_check;
        TextView tvIndex;
        TextView tvName;

        ContactsViewHolder(View itemView) {
            super(itemView);
            rl_content = itemView.findViewById(R.id.rl_content);
            cb_check = itemView.findViewById(R.id.cb_check);
            tvIndex = itemView.findViewById(R.id.tv_index);
            tvName = itemView.findViewById(R.id.tv_name);
        }
    }
}
