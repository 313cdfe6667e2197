package com.evvorix.msis.vo;

/**
 * A purchased product as stored in the products table. DAO also fills productTitle with the
 * type label of a product_id_mapping row.
 */
public class ProductVO {

    private String productId;
    private String productTitle;
    private String description;
    private String difficulty;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }
}
