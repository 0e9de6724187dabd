/*
 * Pairs a list of LiveModel items with a list of autocomplete strings. The constructor stores both
 * references as they are given, so later changes to the caller's lists show through the getters.
 */
package com.talroren.liveshai.models.event;

import com.talroren.liveshai.models.data.LiveModel;

import java.util.ArrayList;
import java.util.List;

public class SearchLive {
    public List<String> autoCompleteDataArr;
    public ArrayList<LiveModel> channelItemList;
    public SearchLive(ArrayList<LiveModel> channelItemList, List<String> autoCompleteDataArr) {
        this.channelItemList = channelItemList;
        this.autoCompleteDataArr = autoCompleteDataArr;
    }
    public ArrayList<LiveModel> getChannelItemList() {
        return channelItemList;
    }
    public List<String> getAutoCompleteDataArr() { return autoCompleteDataArr; }
}
