// Stand-in for the real ad SDK (com.bytedance.sdk.openadsdk), which is not served here; only the members the app calls.
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;
import java.util.List;

public class DislikeInfo {
    /**
     * The words are fixed here, while the SDK's DislikeInfo carries the ones that come with the
     * ad.
     */
    private final List<FilterWord> filterWords =
            Arrays.asList(new FilterWord("不感兴趣"), new FilterWord("重复推荐"));
    private final PersonalizationPrompt personalizationPrompt = new PersonalizationPrompt("为什么看到此广告");

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
