package datamodels;

public class CashCardWalletDataModel {
    public String bank_name, cash_card_id, cash_card_img_url, bank_code, cash_card_img_name;
    public int bank_img_id;
    public boolean isBankSelected;

    public CashCardWalletDataModel(String bank_name, String cash_card_id, String cash_card_img_url, int bank_img_id,
                                   String bank_code, String cash_card_img_name, boolean isBankSelected) {
        this.bank_name = bank_name;
        this.cash_card_id = cash_card_id;
        this.cash_card_img_url = cash_card_img_url;
        this.bank_img_id = bank_img_id;
        this.bank_code = bank_code;
        this.cash_card_img_name = cash_card_img_name;
        this.isBankSelected = isBankSelected;
    }
}
