/*
 * Stand-in for the Tencent IM SDK's V2TIMGroupMemberOperationResult: one member's part of an
 * invite or kick. Nothing here reads it, so it carries nothing.
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {}
