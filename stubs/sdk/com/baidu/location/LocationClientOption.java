// Stand-in for the Baidu location SDK (a location device that can't be had here): the options change nothing.
package com.baidu.location;

public class LocationClientOption {
    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int span) {
    }
}
