// Stand-in for the Hyphenate chat SDK's EMMessageBody: the base of every message body.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
