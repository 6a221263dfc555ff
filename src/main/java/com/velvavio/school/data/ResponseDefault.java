package com.velvavio.school.data;

// The server's plain acknowledgement (of a live class attendance post); its callers read none of it.
public class ResponseDefault {
}
