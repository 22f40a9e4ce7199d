package facelib

typealias RegisteredFace = entity.RegisteredFace
