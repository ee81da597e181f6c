/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupChangeInfo: one changed field of a group's profile.
 * Its listeners here fetch the profile again, so it carries nothing.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupChangeInfo {}
