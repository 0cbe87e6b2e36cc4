package listeners;

import datamodels.CashCardWalletDataModel;

public interface PWEWalletListener {
    void selectWallet(CashCardWalletDataModel wallet, int index);
}
