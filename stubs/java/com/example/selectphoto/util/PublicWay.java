// Stand-in for the photo picker module's PublicWay: how many photos may be picked in all.
package com.example.selectphoto.util;

public class PublicWay {

    public static int num = 9;
}
