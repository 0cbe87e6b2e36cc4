package listeners;

import datamodels.CardDataModel;

public interface CvvListener {
    void selectCard(CardDataModel card, int index);

    void deleteCard(CardDataModel card, int index);
}
