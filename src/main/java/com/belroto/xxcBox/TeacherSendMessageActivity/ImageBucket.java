/*
 * Holds a named group of image items and a count that starts at zero.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import java.util.List;

/*
 * 封装分组信息的实体类
 */
public class ImageBucket {
      public int count = 0;
      public String bucketName;
      public List<ImageItem> imageList;
}
