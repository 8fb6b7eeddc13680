/*
 * Renders a list of Address objects as picker rows, with the Address id as each row's item id.
 * Rows whose orderNum is 500 or more are shown disabled and greyed, and their unavailable label is
 * shown. The constructor keeps the caller's list by reference, so the owning screen changes that
 * list in place and calls notifyDataSetChanged to redraw. Row views are recycled through a Holder
 * kept in each view's tag.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Address;

import java.util.List;

class AddressAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Same list instance the caller passed in; it is never copied here, so additions or clears
     * made by the owner show up after notifyDataSetChanged.
     */
    private List<Address> addressList;

    public AddressAdapter(Context context, List<Address> addressList) {
        mInflater = LayoutInflater.from(context);
        this.addressList = addressList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public Address getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the address's own id, not the row position.
        return addressList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address address = getItem(position);
        Holder holder;
        // Inflate and look up child views only when no recycled row is offered; the Holder stored
        // in the tag lets later binds skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_address_picker, parent, false);
            holder = new Holder();
            holder.ctv_default = (CheckedTextView) convertView.findViewById(R.id.address_item_default);
            holder.tv_user_name = (TextView) convertView.findViewById(R.id.address_item_user_name);
            holder.tv_user_tel = (TextView) convertView.findViewById(R.id.address_item_user_tel);
            holder.tv_address = (TextView) convertView.findViewById(R.id.address_item_name);
            holder.tv_available = (TextView) convertView.findViewById(R.id.address_item_available);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Every bind below sets each child's state again, because a recycled row still carries the
        // checked, enabled and colour state of the address it showed before.
        holder.ctv_default.setChecked(address.isDefault);

        boolean isAvailable;
        // An address counts as usable only when orderNum is below 500, so 499 is usable and 500 is
        // not; the picker screen applies the same limit when a row is tapped.
        if (address.orderNum < 500) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }
        convertView.setEnabled(isAvailable);
        holder.ctv_default.setEnabled(isAvailable);
        holder.tv_user_name.setTextColor(isAvailable ?
                context.getResources().getColor(R.color.secondary_text_dark) :
                context.getResources().getColor(R.color.tertiary_text_dark));
        holder.tv_user_name.setEnabled(isAvailable);
        // INVISIBLE rather than GONE keeps the label's space in the layout, so usable and unusable
        // rows keep the same size.
        holder.tv_available.setVisibility(isAvailable ? View.INVISIBLE : View.VISIBLE);

        holder.tv_user_name.setText(address.userName);
        holder.tv_user_tel.setText(address.userTel);

        StringBuilder addressDetail = new StringBuilder();
        addressDetail.append(address.province).append(" ").append(address.city).append(" ");
        // The county part is skipped when null or empty: province A, city B, detail C gives "A B
        // C", and adding county D gives "A B D C".
        if (address.county != null && address.county.length() > 0) {
            addressDetail.append(address.county).append(" ");
        }
        addressDetail.append(address.detail);
        holder.tv_address.setText(addressDetail.toString());
        return convertView;
    }

    static class Holder {
        CheckedTextView ctv_default;
        TextView tv_address, tv_user_tel, tv_user_name, tv_available;
    }
}
