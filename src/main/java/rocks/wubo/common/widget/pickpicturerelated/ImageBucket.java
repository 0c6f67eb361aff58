package rocks.wubo.common.widget.pickpicturerelated;

import java.util.List;

/**
 * 封装了目录图片相关信息的实体类
 */
public class ImageBucket {
	/**图片数目*/
	public int count = 0;

	/**目录名*/
	public String bucketName;

	/**目录图片列表*/
	public List<ImageItem> imageList;
}
