package com.selbetix.sdk.service;

import com.selbetix.sdk.service.IGpdServiceCallback;

/** The terminal's device service (com.selbetix.service), as GpdService calls it. */
interface IGpdService {
    void registerCallback(IGpdServiceCallback cb);
    String getNativeGpdSdkVersion();
    int setDebugFlag(boolean flag);

    int resetScanConnector();
    int getActiveScanDevice();
    int setActiveScanDevice(int device, boolean updateActive);
    int setDefaultScanMode(int mode);
    int setDefaultAntiMode(int mode);
    int setBarcodeEncoding(String encoding);
    int requestDefaultScan();
    int requestScan(int mode);
    int stopScan();
    int enableScanSound(boolean flag);
    int playScanSound(boolean flag);
    int readScannerConfig(String name);
    boolean writeScannerConfig(String name, String value);

    int readRfidConfig(String name);
    boolean writeRfidConfig(String name, String value);
    int readRfidData(String tagId, int bank, int readOffset, String password, int passwordType);
    boolean writeRfidData(String tagId, int bank, int writeOffset, String password, int passwordType, String data);
    boolean writeRfidDataArray(String tagId, int bank, int writeOffset, String password, int passwordType, in byte[] data);
    int readRfidLockInfo(String tagId, int blockFrom, int blockCount, String password, int passwordType, int lockInfo);
    boolean writeRfidLockInfo(String tagId, int block, String password, int passwordType, int lockInfo);
    int getRfidPowerLevel();
    int setRfidPowerLevel(int level);

    int setDefaultBeeperFreq(long freq);
    int setDefaultBeeperDuration(long duration);
    long getDefaultBeeperFreq();
    long getDefaultBeeperDuration();
    int playBeeper();
    int playBeeperWithPara(long freq, long duration);
    int stopBeeper();
    int playVibrator(long duration);
    int playVibratorWithPattern(in long[] pattern, int repeat);
    int stopVibrator();

    int requestTTS(in String[] textList, boolean saveLastRequest);
    int repeatTTS();
    int stopSpeaking();
    int createTtsWavFile(String text, String filePath);

    int setLastUser(String username);
    String getLastUser();
    int requestUserAuth(String oldUsername, boolean canReplaceUser);
    int notifyAuthResult(boolean result, String newUsername);

    String getAppServerUrl(String appName);
    String getSerialNo();
    int setDeviceLockStatus(boolean lock);
    boolean getDeviceLockStatus();
    void triggerPollServer();
    int getBatteryLevel();
    int getWebServerPort(String packageName);
    int registerWebServerPort(String packageName, int packagePort);
    int unregisterWebServerPort(String packageName);
    int customerizedApi(String mark, String action, String para);
}
