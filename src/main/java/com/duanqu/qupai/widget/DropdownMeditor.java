/*
 * Drives a dropdown filter: a root view holding an arrow image, and a popup list of three
 * localized choices anchored under a given view. A click on a row passes that row's text to the
 * registered processor and closes the popup. The selected index is kept here only to colour rows
 * and is never changed by a click, so callers must call setSelected themselves.
 */
package com.duanqu.qupai.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duanqu.qupai.R;

import java.util.ArrayList;

public class DropdownMeditor{

    private static final int                                    NORMAL          = R.drawable.timeline_dropdown_normal;

    private static final int                                    PRESS           = R.drawable.timeline_dropdown_press;

    /**
     * May be null; clicks still close the popup.
     */
    private DropdownProcessor                     processor       ;

    public interface DropdownProcessor {
        void processSelected(String itemname);
    }

    private final View                                          root;

    private final ImageView                                     dropdown;

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor builds the popup and attaches it to the list.
     */
    private final AdapterView.OnItemClickListener               itemClick    = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long id) {
            // The adapter returns the row's String, so the cast holds for its rows.
            String itemname = (String) adapterView.getItemAtPosition(position);
            if(processor !=null){
                processor.processSelected(itemname);
            }
            popmenu.dismiss();
        }
    };


    PopMenuChannelMore                                          popmenu         ;

    /**
     * Shows the root and builds the three-entry list in index order: all, friend, privacy. Those
     * indexes are what getSelected and setSelected use.
     */
    public DropdownMeditor(final View root) {
        this.root = root;
        this.root.setVisibility(View.VISIBLE);
        dropdown = (ImageView)root.findViewById(R.id.dropdown);
        ArrayList<String> list=new ArrayList<String>();
        list.add(root.getResources().getString(R.string.all));
        list.add(root.getResources().getString(R.string.friend));
        list.add(root.getResources().getString(R.string.privacy));
        MyAdapter adapter=new MyAdapter(list);
        popmenu = new PopMenuChannelMore(root.getContext(),adapter);
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Only affects row colours when rows are next bound; the adapter is not notified here.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    private int selected;

    /**
     * Switches only the arrow icon between pressed and normal; it does not open or close the
     * popup.
     */
    public void setselected(boolean checked){
        if (checked) {
            dropdown.setImageResource(PRESS);
        } else {
            dropdown.setImageResource(NORMAL);
        }
    }

    public void setProcessor(final DropdownProcessor processor) {
        this.processor = processor;
    }

    public void showPopup(View imageView) {
         popmenu.showAsDropDown(imageView);
    }

    /**
     * Inner class, so it shares the outer itemClick listener and, through the adapter, the outer
     * selected index.
     */
    public class PopMenuChannelMore {
        private PopupWindow                   popupWindow      ;

        private ListView                      listView        ;

        public PopMenuChannelMore(final Context                  context          ,
                            final BaseAdapter              adapter          ) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);

            View dropview = layoutInflater.inflate(R.layout.popmenu_channel_more, null);
            listView=(ListView) dropview.findViewById(R.id.listView);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClick);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width is a quarter of the screen, e.g. 1080 px gives 270 px; height follows the
            // list.
            popupWindow = new PopupWindow(dropview, dm.widthPixels/4,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Transparent background for the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
        }

        public void dismiss() {
            popupWindow.dismiss();
        }

        public void showAsDropDown(final View                   v       ) {

            // Set before each show because a PopupWindow applies focusability when it is shown,
            // letting the list take touches and the back key.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);



            int[] location = new int[2] ;
            v.getLocationOnScreen(location);

            // 弹出框已锚定在v上，不再加水平偏移
            popupWindow.showAsDropDown(v, 0,0);
        }

        /**
         * Toggle: a second call on a showing popup closes it.
         */
        public void showDismissCycle(final View                 v       ) {

            if(popupWindow.isShowing()){
                dismiss();
            }else{
                showAsDropDown(v);
            }
        }
    }

    class MyAdapter extends BaseAdapter {
        private ArrayList<String> itemList;

        public MyAdapter(ArrayList<String> item) {
            itemList = item;
        }
        @Override
        public int getCount() {
            return itemList.size();
        }
        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Rows are recycled through a ViewHolder tag, so findViewById runs only when a row is
         * first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
            if(convertView == null){
                convertView =  View.inflate(parent.getContext(), R.layout.popmenu_item_channel_more, null);
                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.itemText=(TextView)convertView.findViewById(R.id.itemText);
            } else {
                holder=(ViewHolder)convertView.getTag();
            }
            holder. itemText.setText(itemList.get(position));
            // The row whose index equals the outer selected field is white; all others use the
            // normal popup colour.
            if(selected==position) {
                holder.itemText.setTextColor(parent.getResources().getColor(R.color.white));
            } else {
                holder.itemText.setTextColor(parent.getResources().getColor(R.color.home_pop_select));
            }
            return convertView;
        }
        private final class ViewHolder {
            TextView itemText;
        }
    }

}
