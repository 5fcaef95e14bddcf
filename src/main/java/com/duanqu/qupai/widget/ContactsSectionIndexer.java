/*
 * Builds an alphabetical section index over a contact list. The constructor scans the items once
 * to collect uppercase first letters, groups the items per letter in mFriendSection and notes
 * where each letter first appears. It then sorts the section names with ContactSectionComparator
 * and maps every item back through getSectionIndex to find each section's first position. The
 * positions and binary searches assume the items arrive ordered by section. mSections is static,
 * so all instances read the array from the latest construction.
 */
package com.duanqu.qupai.widget;

import android.text.TextUtils;
import android.widget.SectionIndexer;

import com.duanqu.qupai.Interface.ContactItemInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表的字母索引
 */
public class ContactsSectionIndexer implements SectionIndexer {

    private static String OTHER = "#";
    /** section 列表 */
    private List<String> mSectionList = null;
    /** 所有section */
    private static String[] mSections;
    /** 每个section对应的position */
    private int[] mPositions;
    /** 选项总个数 */
    private int mCount;
    /**section中第一项的位置**/
    private List<Integer> mSectionPoi = new ArrayList<Integer>();
    /**首字母分类的list**/
    private Map<String,List<ContactItemInterface>> mFriendSection = new HashMap<String,List<ContactItemInterface>>();
    /**
     * mCount bounds getSectionForPosition. mSections must be filled before initPositions runs,
     * because initPositions reads it.
     */
    public ContactsSectionIndexer(List<ContactItemInterface> contactItems) {
        mCount = contactItems.size();
        // 取出后要按照标签排序
        mSectionList = getSections(contactItems);
        mSections = new String[mSectionList.size()];
        mSectionList.toArray(mSections);
        initPositions(contactItems);
    }

    public List<String> getSectionList() {
        return mSectionList;
    }
    /**
     * 遍历所有item，按首字母收集section，并按首字母对item分组。
     */
    private List<String> getSections(List<ContactItemInterface> items) {
        List<String> sections = new ArrayList<String>();

        for (int i = 0; i < items.size(); i++) {
            String collated = items.get(i).getItemForIndex();
            if(TextUtils.isEmpty(collated))
                continue;
            // Only the first character decides the section, so "apple" goes to "A". A key whose
            // uppercased first character lies outside A–Z, such as "9x", is listed in sections as
            // "{" but stored in mFriendSection under OTHER ("#"). Empty or null keys are skipped.
            String firstString = collated.substring(0, 1).toUpperCase();
            // 所有非字母开头，加入到OTHER
            if (firstString.charAt(0) < 'A' || firstString.charAt(0) > 'Z') {
                if (!isLetterInList(sections, "{")) {
                    // mSectionPoi gets the input index where each section is first met, in
                    // encounter order, before the sort below.
                    mSectionPoi.add(i);
                    sections.add("{");
                }

                List<ContactItemInterface> otherList;
                if (mFriendSection.get(OTHER) == null) {
                    otherList = new ArrayList<ContactItemInterface>();
                    mFriendSection.put(OTHER, otherList);
                } else {
                    otherList = mFriendSection.get(OTHER);
                }
                otherList.add(items.get(i));
                continue;
            }
            if (!isLetterInList(sections, firstString)) {
                mSectionPoi.add(i);
                sections.add(firstString);
            }

            List<ContactItemInterface> List;
            if (mFriendSection.get(firstString) == null) {
                List = new ArrayList<ContactItemInterface>();
                mFriendSection.put(firstString, List);
            } else {
                List = mFriendSection.get(firstString);
            }
            List.add(items.get(i));
        }

        // 按照section（首字母）对标签排序
        Collections.sort(sections, new ContactSectionComparator());
        return sections;
    }

    /**
     * 在List<String>中是否存在字符串letter
     */
    private boolean isLetterInList(List<String> list, String letter) {
        if(letter.equals("")){
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (letter.equals(list.get(i))) {
                return true;
            }
        }

        return false;
    }

    public String getSectionTitle(String section) {
        return mSections[getSectionIndex(section)];
    }

    /**
     * 根据传入首字母获取对应的 section 的序列号
     */
    public int getSectionIndex(String section) {
        // Null, blank and unmatched strings all fall back to the last section index. The match
        // compares the uppercased first character, so "bob" finds "B".
        if (section == null) {
            return mSections.length - 1;
        }
        String firstString = section.trim();
        if (firstString.length() == 0)
            return mSections.length - 1;
        String sectionStr = String.valueOf(firstString.charAt(0)).toUpperCase();

        int count = mSections.length;
        for (int i = 0; i < count; i++) {
            if (mSections[i].equals(sectionStr)) {
                return i;
            }
        }

        return mSections.length - 1;
    }

    public void initPositions(List<ContactItemInterface> items) {
        int count = mSections.length;
        mPositions = new int[count];

        // 初始化每个每个section的position为-1
        Arrays.fill(mPositions, -1);
        // Worked example: sections [A, B, C] and item keys A, A, C give [0, -1, 2] after this loop
        // and [0, 0, 2] after the next, where an empty section takes the preceding section's
        // start. shard starts at -1, so leading empty sections stay -1.
        int position = 0;
        int shard = -1;
        for (ContactItemInterface item : items) {
            String name = item.getItemForIndex();
            int sec = getSectionIndex(name);// 根据首字母获取 section的序列号
            if (mPositions[sec] == -1) {
                mPositions[sec] = position;
            }
            ++position;
        }

        // 没有item的section沿用前一个section的position
        for(int i=0;i<count;i++)
        {
            if(mPositions[i] == -1)
            {
                mPositions[i] = shard;
            }
            shard =mPositions[i];
        }


    }

    @Override
    public int getPositionForSection(int section) {
        return (section < 0 || section >= mSections.length) ? -1
                : mPositions[section];
    }

    @Override
    public int getSectionForPosition(int pos) {
        if ((pos < 0) || (pos >= mCount)) {
            return -1;
        }
        // A miss returns -(insertion point) - 1, so -index - 2 is the section whose start precedes
        // pos. With mPositions [0, 3, 7], pos 5 gives -3 and then section 1.
        int index = Arrays.binarySearch(mPositions, pos);
        return index >= 0 ? index : -index - 2;
    }

    public List<Integer> getSectionsPosition() {
        return mSectionPoi;
    }

    public Map<String,List<ContactItemInterface>> getFriendSectionMap(){
        return mFriendSection;
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }
    public boolean isFirstItemInSection (int position){
        // True when position equals any section's start in mPositions.
        int result = Arrays.binarySearch(mPositions, position);
        if(result > -1){
            return true;
        }else{
            return false;
        }
    }

}
