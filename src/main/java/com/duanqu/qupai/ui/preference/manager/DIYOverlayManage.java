package com.duanqu.qupai.ui.preference.manager;

/**
 * One row of the paster manager list. The type tells the kind of row: 0 a downloaded paster
 * category, 1 a single downloaded paster, 2 a downloaded font. typeName is the section title
 * shown above the first row of each type.
 */
public class DIYOverlayManage {

	private long id;
	private int categoryId;
	private String name;
	private String categoryName;
	private String description;
	private String iconUrl;
	private String localPath;
	private int priority;
	private int type;
	private int recommend;
	private String typeName;
	private boolean sort;

	/**
	 * A single paster or font.
	 */
	public DIYOverlayManage(long id, int categoryId, String name, String categoryName,
			String iconUrl, String localPath, int type, int recommend, String typeName) {
		this.id = id;
		this.categoryId = categoryId;
		this.name = name;
		this.categoryName = categoryName;
		this.iconUrl = iconUrl;
		this.localPath = localPath;
		this.type = type;
		this.recommend = recommend;
		this.typeName = typeName;
	}

	/**
	 * A paster category; its id is the category id.
	 */
	public DIYOverlayManage(int categoryId, String categoryName, String description,
			String iconUrl, int priority, int type, int recommend, String typeName) {
		this.id = categoryId;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.description = description;
		this.iconUrl = iconUrl;
		this.priority = priority;
		this.type = type;
		this.recommend = recommend;
		this.typeName = typeName;
	}

	public long getId() {
		return id;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getName() {
		return name;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getLocalPath() {
		return localPath;
	}

	public int getPriority() {
		return priority;
	}

	public int getType() {
		return type;
	}

	public int getRecommend() {
		return recommend;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isSort() {
		return sort;
	}

	public void setSort(boolean sort) {
		this.sort = sort;
	}
}
