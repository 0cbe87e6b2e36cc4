package datamodels;

public class DiscountCodeDataModel {
    public String discount_code, discount_description;

    public DiscountCodeDataModel(String discount_code, String discount_description) {
        this.discount_code = discount_code;
        this.discount_description = discount_description;
    }

    public String getDiscount_code() { return discount_code; }

    public String getDiscount_description() { return discount_description; }
}
