package datamodels;

public class CardValidationModel {
    public String card_type = "", card_reg_exp = "$^", card_type_image = "";

    public String getCard_type() { return card_type; }

    public String getCard_reg_exp() { return card_reg_exp; }

    public String getCard_type_image() { return card_type_image; }
}
