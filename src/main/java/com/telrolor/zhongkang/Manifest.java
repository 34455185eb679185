package com.telrolor.zhongkang;

public final class Manifest {
  public static final class permission {
    /** 
* A custom permission is defined to be able to receive the push messages 
     */
    public static final String JPUSH_MESSAGE="com.telrolor.zhongkang.permission.JPUSH_MESSAGE";
  }
}
