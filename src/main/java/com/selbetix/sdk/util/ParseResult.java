/*
 * Holds result containers for the section-based file parsers. SectionList1 pairs a parent info
 * Bundle with a list of section Bundles. SectionList2 nests SectionList1 entries for two levels,
 * and DataLineList keeps raw lines. Each constructor creates an empty Bundle and list, so the
 * fields are never null after construction. The classes are inner rather than static, so creating
 * one needs a ParseResult instance, as in result.new SectionList1().
 */
package com.selbetix.sdk.util;

import android.os.Bundle;

import java.util.ArrayList;

public class ParseResult
{
    public class SectionList1
    {
        public Bundle info;                             // [parent] info
        public ArrayList<Bundle> sectionList;           // Section List

        public SectionList1()
        {
            info = new Bundle();
            sectionList = new ArrayList<Bundle>();
        }
    }

    public class SectionList2
    {
        public Bundle info;                             // [parent] info
        /**
         * Each entry is a full SectionList1 with its own info and sections, giving parent sections
         * that contain sub-sections.
         */
        public ArrayList<SectionList1> sectionParentList;     

        public SectionList2()
        {
            info = new Bundle();
            sectionParentList = new ArrayList<SectionList1>();
        }
    }

    public class DataLineList
    {
        public Bundle info;                             // Keyword &. [parent] info
        public ArrayList<String> lineList;           // lineList

        public DataLineList()
        {
            info = new Bundle();
            lineList = new ArrayList<String>();
        }
    }


}
