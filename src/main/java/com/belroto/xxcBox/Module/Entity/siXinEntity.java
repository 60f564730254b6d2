package com.belroto.xxcBox.Module.Entity;

/**
 * 信息表
 * */
public class siXinEntity {
}
