package rocks.wubo.common.widget.pickpicturerelated;

import java.io.Serializable;

/**
 * ImageItem实体类
 */
public class ImageItem implements Serializable {
	/**图片编号*/
	public String imageId;

	/**图片缩略图 */
	public String thumbnailPath;

	/**图片路径*/
	public String imagePath;

	/**图片是否已选中*/
	public boolean isSelected = false;
}
