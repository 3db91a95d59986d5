package com.weltefen.market;

import java.util.List;

/** Paged result of a market search. */
public record SearchResult(List<Listing> listings, int page, int totalPages, int totalResults) {
}
