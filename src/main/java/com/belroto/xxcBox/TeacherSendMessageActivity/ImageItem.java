/*
 * Holds one image's path, id, thumbnail path and a selected flag that starts false; serializable.
 */
package com.belroto.xxcBox.TeacherSendMessageActivity;

import java.io.Serializable;

/*
 * 封装单一图片信息的实体类
 */
public class ImageItem implements Serializable {
      public String imagePath;
      public String imageId;
      public String thumbnailPath;
      public boolean isSelected = false;
}
