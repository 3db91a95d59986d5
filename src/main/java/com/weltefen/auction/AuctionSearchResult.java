package com.weltefen.auction;

import java.util.List;

/** Resultado paginado de uma busca no mercado de leilões. */
public record AuctionSearchResult(List<Auction> auctions, int page, int totalPages, int totalResults) {}
