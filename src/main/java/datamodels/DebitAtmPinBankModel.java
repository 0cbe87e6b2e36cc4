package datamodels;

public class DebitAtmPinBankModel {
    public String bank_name, bank_id, image_path;

    public DebitAtmPinBankModel(String bank_name, String bank_id, String image_path) {
        this.bank_name = bank_name;
        this.bank_id = bank_id;
        this.image_path = image_path;
    }
}
