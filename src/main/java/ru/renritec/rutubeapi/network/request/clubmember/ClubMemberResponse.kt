package ru.renritec.rutubeapi.network.request.clubmember

/**
 * The club member the server answers with.
 */
typealias ClubMemberResponse = GetClubMemberResponse
