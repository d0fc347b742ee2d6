/*
 * Scores RankedResolveInfo entries from a history of ComponentTimeWeight records, then sorts the
 * list in place. Entries are indexed by package name in a reused map; each matching weight adds
 * its value times a decaying factor.
 */
package com.galravik.usascannerradio;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ResolveInfoRanker implements ListsUpdateListener {
    final RankingContext context;
    private final Map scores;

    private ResolveInfoRanker(RankingContext rankingcontext) {
        context = rankingcontext;
        scores = new HashMap();
    }

    ResolveInfoRanker(RankingContext rankingcontext, byte ignored) {
        this(rankingcontext);
    }

    @Override
    public final void onListsReady(List list, List weights) {
        int k;
        Map map = scores;
        // Cleared first so packages from an earlier call can't collect weight.
        map.clear();
        k = list.size();
        for (int i = 0; i < k; i++)
        {
            RankedResolveInfo rankedresolveinfo = (RankedResolveInfo)list.get(i);
            rankedresolveinfo.score = 0.0F;
            // Entries sharing a package share one key; the later one wins and the earlier keeps
            // score 0.
            map.put(rankedresolveinfo.info.activityInfo.packageName, rankedresolveinfo);
        }

        // Newer records count fully, each older one weighs 5% less than the one after it
        float f = 1.0F;
        for (int j = weights.size() - 1; j >= 0; j--)
        {
            ComponentTimeWeight componenttimeweight = (ComponentTimeWeight)weights.get(j);
            RankedResolveInfo rankedresolveinfo1 = (RankedResolveInfo)map.get(componenttimeweight.component.getPackageName());
            if (rankedresolveinfo1 != null)
            {
                rankedresolveinfo1.score = rankedresolveinfo1.score + f * componenttimeweight.weight;
                // The factor decays only on a match, so unmatched records don't age the rest:
                // three matched weights of 2 from the end add 2, 1.9 and 1.805.
                f *= 0.95F;
            }
        }

        Collections.sort(list);
    }
}
