package com.torremex.www.shaheen.addToBasket;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.torremex.www.shaheen.R;
import com.torremex.www.shaheen.items.AddToBasketNetworkItems.OptionItems;
import com.torremex.www.shaheen.items.AddToBasketNetworkItems.ProductItemOptions;

import java.text.NumberFormat;
import java.util.List;

/**
 * Expandable list of product options. Each group is a ProductItemOptions and each child is one of
 * its OptionItems. Selection state is read from OptionItems.isSelected and is not stored in this
 * adapter.
 */
public class OptionsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Every option price shown is multiplied by this value. It starts at 1.
     */
    private int quantity = 1;
    private Context context;
    private List<ProductItemOptions> options;


    private class OptionViewHolder {
        TextView titleView;
        TextView priceView;
        AppCompatCheckBox checkBox;
        AppCompatRadioButton radioButton;
    }

    public OptionsExpandableAdapter(Context context, List<ProductItemOptions> options, List<OptionItems> addedOptions) {
        this.context = context;
        this.options = options;
    }

    /**
     * Redraws all rows so the shown prices follow the new quantity.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
        notifyDataSetChanged();
    }

    public void refreshOptions(List<OptionItems> addedOptions) {
        notifyDataSetChanged();

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.options.get(groupPosition).getOptionItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final OptionItems childItem = (OptionItems) getChild(groupPosition, childPosition);

        final ProductItemOptions parentItem = (ProductItemOptions) getGroup(groupPosition);
        OptionViewHolder optionViewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.checkbox_layout, parent, false);

            optionViewHolder = new OptionViewHolder();
            optionViewHolder.titleView = convertView.findViewById(R.id.checkTitle);
            optionViewHolder.priceView = convertView.findViewById(R.id.checkPrice);
            optionViewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            optionViewHolder.radioButton = convertView.findViewById(R.id.radioButton);
            convertView.setTag(optionViewHolder);
        } else {
            optionViewHolder = (OptionViewHolder) convertView.getTag();
        }

        // setting label
        optionViewHolder.titleView.setText(childItem.getName());

        // A price of 0 hides the price with INVISIBLE, which keeps its space in the row. For
        // example, price 2.5 with quantity 3 shows 7.50, using exactly two fraction digits in the
        // default locale's format.
        if (childItem.getPrice() != 0) {

            optionViewHolder.priceView.setVisibility(View.VISIBLE);
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(2);
            formatter.setMinimumFractionDigits(2);
            double itemPrice = childItem.getPrice() * this.quantity;
            String finalPrice = formatter.format(itemPrice);
            optionViewHolder.priceView.setText("" + finalPrice);
        } else {
            optionViewHolder.priceView.setVisibility(View.INVISIBLE);
        }

        // Not focusable, so the buttons do not take focus away from the list row.
        optionViewHolder.checkBox.setFocusable(false);
        optionViewHolder.radioButton.setFocusable(false);

        // Type 1 shows a check box and type 2 shows a radio button. Any other type leaves both
        // buttons as the recycled view had them.
        if (parentItem.getOptionType() == 1) {
            optionViewHolder.checkBox.setVisibility(View.VISIBLE);
            optionViewHolder.radioButton.setVisibility(View.GONE);

            // The checked state is set in both branches, because a recycled view would otherwise
            // keep the previous row's state.
            if (childItem.isSelected()) {
                optionViewHolder.checkBox.setChecked(true);
            } else {
                optionViewHolder.checkBox.setChecked(false);
            }

        } else if (parentItem.getOptionType() == 2) {
            optionViewHolder.checkBox.setVisibility(View.GONE);
            optionViewHolder.radioButton.setVisibility(View.VISIBLE);
            if (childItem.isSelected()) {
                optionViewHolder.radioButton.setChecked(true);
            } else {
                optionViewHolder.radioButton.setChecked(false);
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.options.get(groupPosition).getOptionItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.options.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.options.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded
            , View convertView, ViewGroup parent) {

        ProductItemOptions parentItem = (ProductItemOptions) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.textView2);
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(parentItem.getOptionLable());

        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, which shift when the option list changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
