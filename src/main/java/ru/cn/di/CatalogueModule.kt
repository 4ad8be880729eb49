package ru.cn.di

import toothpick.config.Module

/** Catalogue use cases shared by the phone and the set-top box screens. */
class CatalogueModule : Module()
