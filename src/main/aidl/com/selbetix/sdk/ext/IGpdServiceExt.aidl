package com.selbetix.sdk.ext;

import com.selbetix.sdk.ext.IGpdServiceExtCallback;

/** The terminal's Excel service (com.selbetix.service.ext), as GpdServiceExt calls it. */
interface IGpdServiceExt {
    void registerCallback(IGpdServiceExtCallback cb);
    int setDebugFlag(boolean flag);

    int getExcelObjId(String templatePathFile, String pathFile);
    int releaseExcelObj(int fileId);
    int dumpContent(int fileId);
    int getRowCount(int fileId);
    String[] getRowContent(int fileId, int rowIndex);
    int setRowValues(int fileId, int rowIndex, in String[] values);
    int setRowValuesFromCol(int fileId, int rowIndex, int startColIndex, in String[] values);
    int save(int fileId);
}
