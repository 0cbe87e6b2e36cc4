package datamodels;

public class NetBankingChild {
    public String name, bankId, image_Path = "", bankCode = "", imageName = "";
    public int image;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getBankId() { return bankId; }
    public void setBankId(String bankId) { this.bankId = bankId; }
    public String getImage_Path() { return image_Path; }
    public void setImage_Path(String image_Path) { this.image_Path = image_Path; }
    public String getBankCode() { return bankCode; }
    public void setBankCode(String bankCode) { this.bankCode = bankCode; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public int getImage() { return image; }
    public void setImage(int image) { this.image = image; }

    /** The label a searchable list shows. */
    @Override
    public String toString() { return name; }
}
