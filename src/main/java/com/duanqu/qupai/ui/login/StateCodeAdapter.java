/*
 * Feeds a sectioned list of country names and dialing codes grouped by index letter, and answers
 * fast-scroll queries through SectionIndexer. Callers set the section string, section array,
 * position list and letter-to-items map before the list reads them. List section i matches
 * character i+1 of the string and element i+1 of the array, so index 0 is never shown as a header,
 * while getSections and getPositionForSection use the full string with index 0 mapping to position
 * 0.
 */
package com.duanqu.qupai.ui.login;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.duanqu.qupai.Interface.ContactItemInterface;
import com.duanqu.qupai.R;
import com.duanqu.qupai.bean.CountryCodeForm;
import com.duanqu.qupai.ui.adapter.SectionedBaseAdapter;
import com.duanqu.qupai.utils.FontUtil;

import java.util.List;
import java.util.Map;

public class StateCodeAdapter  extends SectionedBaseAdapter implements SectionIndexer {

    /**
     * View holder kept in each row's tag so recycled rows skip findViewById.
     */
    public static class Holder{
        public TextView mStateName;
        public TextView mStateNum;
    }

    private Context mContext;
    /**
     * Read by getPositionForSection, which adds the section index to the stored value.
     */
    private List<Integer> mSectionPoi;
    private Map<String,List<ContactItemInterface>> mSectionMap;
    private String mSections;
    private String[] mSectionsArray;

    public StateCodeAdapter(Context context){
        mContext = context;
    }

    public void setSection(String section){
        mSections = section;
    }
    public void setSectionPoi(List<Integer> poiList){
        mSectionPoi = poiList;
    }
    public void setSectionArray(String[] section){
        mSectionsArray = section;
    }

    public void setSectionMap(Map<String,List<ContactItemInterface>> sectionMap){
        mSectionMap = sectionMap;
    }

    /**
     * Shifts by one, so list section 0 reads array element 1. Example: array {"#","A","B"} maps
     * section 0 to "A" and section 1 to "B".
     */
    private String getSectionOfPosition(int position){
        if (null == mSectionsArray) {
            return null;
        }
        return mSectionsArray[position+1];
    }

    @Override
    public Object getItem(int section, int position) {
        if (null == mSectionMap) {
            return null;
        }
        String letter = getSectionOfPosition(section);
        // Needs a map entry for every shown letter; positions outside 0..size-1 return null.
        int size = mSectionMap.get(letter).size();
        if (position >= 0 && position < size) {
            return mSectionMap.get(letter).get(position);
        }else{
            return null;
        }

    }

    @Override
    public long getItemId(int section, int position) {
        return position;
    }

    @Override
    public int getSectionCount() {
        if (null == mSections)
            return 0;
        // One less than the string length, matching the one-place shift in getSectionOfPosition.
        return mSections.length()-1;
    }

    @Override
    public int getCountForSection(int section) {
        if (null == mSectionMap) {
            return 0;
        }
        String letter = getSectionOfPosition(section) ;
        return mSectionMap.get(letter).size();
    }

    @Override
    public View getItemView(int section, int position, View convertView,
            ViewGroup parent) {
        Holder mHolder;
        if (null == convertView) {
            mHolder = new Holder();
            convertView = FontUtil.applyFontByInflate(mContext, R.layout.vw_state_view, parent, false);
            mHolder.mStateName = (TextView) convertView.findViewById(R.id.txt_state_text);
            mHolder.mStateNum =(TextView) convertView.findViewById(R.id.txt_state_number);
            convertView.setTag(mHolder);
        }else{
            mHolder = (Holder) convertView.getTag();
        }

        // A null item leaves the texts already in a recycled row unchanged.
        CountryCodeForm ccf = (CountryCodeForm) getItem(section,position);
        if (null != ccf) {
            mHolder.mStateName.setText(ccf.getCountry());
            mHolder.mStateNum.setText(ccf.getCode());
        }

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView,
            ViewGroup parent) {
        LinearLayout layout = null;
        // A new header view is inflated on every call; convertView is not reused.
        layout = (LinearLayout)FontUtil.applyFontByInflate(mContext, R.layout.vw_state_head, parent, false);
        // Same one-place shift as getSectionOfPosition: header 0 shows character 1 of the string.
        String letter = "" + mSections.charAt(section + 1);
        TextView letterTxt = (TextView)layout.findViewById(R.id.txt_state_letter);
        letterTxt.setText(letter);

        return layout;
    }

    @Override
    public Object[] getSections() {
        String[] sections =null;
        if ((mSections != null) && (mSections.length() >= 1)) {
            sections = new String[mSections.length()];
            for (int i = 0; i < mSections.length(); i++)
                sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        int position = -1;
        // Bounds use the full string length, one more than getSectionCount. Example: sectionIndex
        // 3 with a stored value of 10 gives position 13.
        if (sectionIndex < 0 || sectionIndex >= mSections.length()) {
            return -1;
        } else {
            if (sectionIndex == 0) {
                return 0;
            }
            position = mSectionPoi.get(sectionIndex) + sectionIndex;
        }

        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
