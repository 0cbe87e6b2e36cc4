package datamodels;

public class PayMethodCommonListModel {
    public String bank_name;
    public int bank_img_id;

    public PayMethodCommonListModel(String bank_name, int bank_img_id) {
        this.bank_name = bank_name;
        this.bank_img_id = bank_img_id;
    }
}
