// Stand-in for the Baidu speech demo's RecogResult: one recognition result (the recognised candidates).
package com.baidu.android.voicedemo.recognization;

/**
 * Empty here; the Baidu demo's class carries the parsed recognition fields.
 */
public class RecogResult {
}
